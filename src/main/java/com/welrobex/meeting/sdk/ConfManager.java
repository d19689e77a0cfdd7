/*
 * Wraps a native conferencing library behind one shared instance. The static initializer loads the
 * native libraries, the private constructor calls the native Create, and most later calls are
 * native methods for login, conference modes, chat, video and user lists. GetErrorDesc turns the
 * result and database error codes declared here into user-facing text. Incoming chat becomes a
 * STATE_CHAT event bundle sent to every handler in the inherited event list, and finalize calls
 * the native Destory once if initialization succeeded.
 */
package com.welrobex.meeting.sdk;

import android.os.Bundle;
import android.os.Message;

import com.tornelia.PreSpeak;

public class ConfManager extends EventManager
{
    /**
     * 会议室当前的状态定义。
     */
    public enum CONFMODE
    {
        CONFMODE_FREE, CONFMODE_LEAD // 自由发言模式，主持人发言模式
    };

    /**
     * 会议权限定义
     */
    public enum CONFMODE_CONTROL
    {
        CONFMODE_CONTROL_FREE, CONFMODE_CONTROL_CHAIR // 自由发言模式，主持人发言模式
    };

    /**
     * 视频状态定义
     */
    public enum VIDEOSTATUS
    {
        VIDEOSTATUS_NONE, VIDEOSTATUS_BROADCAST // 没有广播，广播视频
    };

    /**
     * 用户类型定义。
     */
    public enum USERTYPE
    {
        USERTYPE_CHAIR, USERTYPE_ATTEND
    };

    /**
     * 命令执行结果定义。
     */

    public static final int RESULT_SUCCESS             = 0;         // 命令执行成功
    /**
     * Server result codes rise from 0x1000 in steps of 2, jumping from 0x1018 to 0x1020; every one
     * except RESULT_SUCCESS has its own case in GetErrorDesc.
     */
    public static final int RESULT_KICKED              = 0x1000;    // 用户已经被踢出
    public static final int RESULT_SERVERFULL          = 0x1002;    // 服务器人数已经满
    public static final int RESULT_MEETINGFULL         = 0x1004;    // 会议室人数已经满
    public static final int RESULT_USEREXISTED         = 0x1006;    // 用户已经存在
    public static final int RESULT_MEETINGLOCKED       = 0x1008;    // 会议已经被锁定
    public static final int RESULT_CONFPWDERROR        = 0x100A;    // 会议密码错误
    public static final int RESULT_VIDEOSRC_NOTEXIST   = 0x100C;    // 视频源用户不存在
    public static final int RESULT_USER_NO_VIDEO       = 0x100E;    // 视频源用户没有视频设备
    public static final int RESULT_VIDEO_NORIGHT       = 0x1010;    // 用户没有权限接收视频
    public static final int RESULT_CREATEUSEROBJ_FAILED= 0x1012;    // 用户对象创建失败
    public static final int RESULT_CONFCOUNTFULL       = 0x1014;    //服务器会议数已满
    public static final int RESULT_VERSION_ERROR       = 0x1016;    //版本号错误
    public static final int RESULT_CONF_NOT_SUPPORT_ANONYMOUS =0x1018;//会议不支持匿名登录
    public static final int RESULT_CHAIRPWDERROR       = 0x1020;    // 主持人密码错误
    public static final int RESULT_EDITPWD_OLDPWD_ERR       = 0x1022;//旧密码错误
    public static final int RESULT_EDITPWD_NEW_NOT_NEW2_ERR = 0x1024;//两次新密码不相同
    public static final int RESULT_OTHER_ERR           = 0x1026;    //出现一个未知错误

    /**
     * Codes in the 0x9000 range describe connection-side failures rather than server replies; all
     * three have cases in GetErrorDesc.
     */
    public static final int RESULT_CONNECT_FAILED      = 0x9001;    // 连接失败
    public static final int RESULT_NETWORK_ERROR       = 0x9002;    // 网络错误
    public static final int RESULT_GETCONFINFO_FAILED  = 0x9003;    // 获取会议信息失败。

    /**
     * Database error codes take odd values from 0x8003 on, and each has its own case in
     * GetErrorDesc.
     */
    public static final int DBERR_BUFFER_IS_NULL        = 0x8001; //缓冲区指针为空
    public static final int DBERR_BUFFERSIZE_TOO_SMALL  = 0x8002; //缓冲区太小
    public static final int DBERR_ACCESS_DB_FAILED      = 0x8003; //访问数据库失败
    public static final int DBERR_USER_NOT_EXISTED      = 0x8005; //用户不存在
    public static final int DBERR_USER_PWD_ERR          = 0x8007; //用户密码错误
    public static final int DBERR_NOPOWER_ACCESS_CONF   = 0x8009; //用户无权访问会议室
    public static final int DBERR_CONF_NOT_EXISTED      = 0x800B; //会议室不存在
    public static final int DBERR_CONF_CLOSED_NOMONEY   = 0x800D; //会议室因欠费已经被关闭
    public static final int DBERR_CONF_CLOSED_EXPIRED   = 0x800F; //会议室因到期已经被关闭
    public static final int DBERR_CONF_CLOSED_OTHER     = 0x8011; //会议室因其它原因已经被关闭
    public static final int DBERR_CONF_NOT_START        = 0x8013; //会议没有开始！

    /**
     * The media server uses 8868 for both UDP and TCP; the other servers have their own TCP ports.
     */
    public static final int DEFAULT_MS_UDPPORT         = 8868;
    public static final int DEFAULT_MS_TCPPORT         = 8868;
    public static final int DEFAULT_CS_TCPPORT         = 8869;
    public static final int DEFAULT_DS_TCPPORT         = 8875;

    /**
     * Maps a code to its message by exact match. Anything unlisted, including RESULT_SUCCESS (0),
     * falls to the default unexpected-error text, so a success code also reads as an error here.
     */
    public static String GetErrorDesc(int errorcode)
    {
        String desc = "";
        switch (errorcode)
        {
        case RESULT_KICKED:
            desc = "用户已经被踢出!";
            break;
        case RESULT_SERVERFULL:
            desc = "服务器已经满员!";
            break;
        case RESULT_MEETINGFULL:
            desc = "会议室已经满员!";
            break;
        case RESULT_USEREXISTED:
            desc = "已存在相同名称的用户!";
            break;
        case RESULT_MEETINGLOCKED:
            desc = "会议室已经被锁定!";
            break;
        case RESULT_CONFPWDERROR:
            desc = "会议室密码错误!";
            break;
        case RESULT_VIDEOSRC_NOTEXIST:
            desc = "视频源用户不存在!";
            break;
        case RESULT_USER_NO_VIDEO:
            desc = "该用户没有视频设备!";
            break;
        case RESULT_VIDEO_NORIGHT:
            desc = "主讲模式，用户无权接收该用户视频!";
            break;
        case RESULT_CREATEUSEROBJ_FAILED:
            desc = "创建用户对象失败!";
            break;
        case RESULT_CHAIRPWDERROR:
            desc = "会议室密码错误，申请主持人时用!";
            break;
        case RESULT_CONFCOUNTFULL:
            desc = "服务器会议数已满!";
            break;
        case RESULT_VERSION_ERROR:
            desc = "版本错误!";
            break;
        case RESULT_CONF_NOT_SUPPORT_ANONYMOUS:
            desc = "会议不支持匿名登录!";
            break;
        case RESULT_EDITPWD_OLDPWD_ERR:
            desc = "旧密码错误!";
            break;
        case RESULT_EDITPWD_NEW_NOT_NEW2_ERR:
            desc = "两次新密码不相同!";
            break;
        case RESULT_OTHER_ERR:
            desc = "出现一个未知错误!";
            break;
        case RESULT_CONNECT_FAILED:
            desc = "无法连接到指定的服务器!";
            break;
        case RESULT_NETWORK_ERROR:
            desc = "服务器已经断开连接!";
            break;
        case RESULT_GETCONFINFO_FAILED:
            desc = "无法获取会议室的服务器信息！";
            break;
        case DBERR_BUFFER_IS_NULL:
            desc = "缓冲区指针为空!";
            break;
        case DBERR_BUFFERSIZE_TOO_SMALL:
            desc = "缓冲区太小!";
            break;
        case DBERR_ACCESS_DB_FAILED:
            desc = "访问数据库失败!";
            break;
        case DBERR_USER_NOT_EXISTED:
            desc = "用户不存在!";
            break;
        case DBERR_USER_PWD_ERR:
            desc = "用户密码错误!";
            break;
        case DBERR_NOPOWER_ACCESS_CONF:
            desc = "用户无权访问会议室!";
            break;
        case DBERR_CONF_NOT_EXISTED:
            desc = "会议室不存在!";
            break;
        case DBERR_CONF_CLOSED_NOMONEY:
            desc = "会议室因欠费已经被关闭!";
            break;
        case DBERR_CONF_CLOSED_EXPIRED:
            desc = "会议室因到期已经被关闭!";
            break;
        case DBERR_CONF_CLOSED_OTHER:
            desc = "会议室因其它原因已经被关闭!";
            break;
        case DBERR_CONF_NOT_START:
            desc = "预约会议需要到预约时间才开发！";
            break;
        default:
            desc = "出现未可预知的错误！";
            break;
        }
        return desc;
    }

    /**
     * 用户登录会议室时使用的帐号密码类型
     */
    public enum LOGINTYPE
    {
        LOGINTYPE_ACCOUNT, // 使用注册的帐号密码登录
        LOGINTYPE_ANONYMOUS, // 不使用帐号密码登录
        LOGINTYPE_CONFPWD, // 使用会议室的主持人密码登录
        LOGINTYPE_ACCOUNT_NOPWD,// 使用注册的帐号密码登录，密码设置为“”
        LOGINTYPE_ACCOUNT_CONFPWD// 使用注册的帐号密码登录，密码设置为会议室密码
    };

    /**
     * 用户申请举手默认返回状态。
     */
    public enum SPEEKSTATUS
    {
        SPEEKSTATUS_NONE, SPEEKSTATUS_WAIT, SPEEKSTATUS_ACTIVE, // 无请求举手状态，等待主持人响应状态，主持人同意发言状态
    };

    /**
     * 领导状态
     */
    public enum LEADINGTYPE
    {
        LEADINGTYPE_NONE, LEADINGTYPE_WAIT, LEADINGTYPE_ACTIVE,// 无申请领导状态，申请领导状态，领导状态
    };

    private boolean            mIsInitialized = false;
    private int                mInstance      = 0;
    private static ConfManager sInstance      = null;

    /**
     * Builds the instance lazily on the first call; synchronized so concurrent first calls cannot
     * build two instances, each of which would call Create.
     */
    public static synchronized ConfManager shareInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ConfManager();
        }
        return sInstance;
    }

    /**
     * mIsInitialized is true only when Create returns true and mInstance is nonzero; no Java
     * statement in this class writes mInstance after its field initializer.
     */
    private ConfManager()
    {
        mIsInitialized = Create() && mInstance != 0;
    }

    /**
     * Returns mInstance, which stays 0 when initialization produced no handle.
     */
    public int GetHandle()
    {
        return mInstance;
    }

    /**
     * Runs once when the class is initialized, before any native method here can be called. The
     * libraries load in the listed order, and one that fails to load throws UnsatisfiedLinkError,
     * which fails class initialization.
     */
    static 
    {
        System.loadLibrary("HWAProc");
        System.loadLibrary("webrtc_audio");
        System.loadLibrary("webrtc_audio_pc");
        System.loadLibrary("iconv");
        System.loadLibrary("HWNetPack");
        System.loadLibrary("AudioCoder");
        System.loadLibrary("VideoCoder");
        System.loadLibrary("VideoCore");
        System.loadLibrary("VideoMeeting");
    }

    // 标识当前这个用户是否为主持人。
    public native boolean isChair();

    // 标识当前会议是否为自由模式。
    public native boolean isFreeMode();

    // 标识当前是否允许发言。
    public native boolean isSpeaker(int userId);

    // 标识当前是否为领导
    public native boolean isInsertSpeaker(int userId);

    // 断开与服务器的连接。
    public native void LogoutConf();

    // 请求独占发言权
    public native boolean RequestObtainLeading();

    // 放弃独占发言权
    public native boolean RequestAbandonLeading();

    // 请求互斥发言权
    public native boolean RequestObtainChair(String password);

    // 放弃互斥发言权
    public native boolean RequestAbandonChair();

    /**
     * Called once, from the private constructor; its result feeds mIsInitialized.
     */
    public native boolean Create();

    /**
     * Called from finalize only when mIsInitialized is set.
     */
    public native void Destory();

    public native int GetKickLeftTime();

    // 获取屏幕共享用户id。如果没有，则为0。
    public native int GetScreenShareUser();

    // 获取屏幕共享的密码。如果没有，则为0.
    public native int GetScreenSharePassword();

    public native void UpdateDeviceInfo(boolean hasVideo, boolean hasAudio, int speakDevice, int micDevice, int videoDev,int updateDevice);
    public native int LoginConf(String username, String userpwd, int confid,
            String serverip, short serverport, short mode);

    // 用户刷新会议室信息使用的接口。
    public native int RefershConfList(String serverip, String username,
            int userid, String userpwd, short serverport, short mediaport);

    // 设置是否录制会议状态。
    public native void SetRecordConfRight(boolean b);

    // 获取是否录制会议状态。
    public native boolean isRecordConfRight();

    // 设置是否打开私聊权限。
    public native void SetPrivateChat(boolean b);

    // 获取是否打开私聊。
    public native boolean isPrivateChat();

    // 设置是否打开公聊权限。
    public native void SetPublicChat(boolean b);

    // 获取是否打开公聊。
    public native boolean isPublicChat();

    // 设置当前为自由模式
    public native void SetFreeMode(boolean lead);

    // 锁定会议
    public native void SetLock(boolean lock);

    // 获取会议是否锁定
    public native boolean isLock();

    // 设置网络状态。
    public native void setNetStatus(byte netStatus);

    // 设置码率等级。
    public native void setBitRateGrade(byte leave);

    // 当时自由模式下，主持人改变用户的举手权限。
    public native void RequestAwardSpeek(int userid, short speektype);

    // 任何模式下都可以使用，接收制定用户的视频.注意，ID为0时就是关闭这个用户的视频。
    public native boolean RequestRecvVideo(int userid);

    // 获取当前用的总数。
    public native int GetUserCount();

    // 获取当前用的列表信息。
    public native UserInfo[] GetUsers();

    // 当前登录用户的ID。
    public native int GetUserId();

    // 根据ID获取用户名。
    public native String GetUserName(int userid);

    // 获取已发言用户列表。
    public native PreSpeak[] getAlreadySpeakUser();

    // 请求透传数据。
    // 参数：指定用户ID，数据类型（自定义大于1024才可以。），数据。
    public native boolean RequestTransmitData(int targetuser, int datatype,
            short[] data, int datalen);

    // 广播音视频状态。
    // userid:广播视频的用户
    // videostatus:0-没有视频，1-有视频
    public native void RequestBroadcastVideo(int userid, short videostatus);

    // 隐私制模式下请求发言。
    public native boolean RequestSpeek(boolean speek);

    public native void SendChat(int userid, String message);

    // 获取LampDialog数据。第一行为滚动文字，第二行为推送网页
    public native String GetLampData();

    /**
     * Formats an incoming chat line as "sender said to receiver" and broadcasts it. AcceptID 0 to
     * 3 are group targets (everyone, chair and presenters, chair, presenter) and are tested before
     * the caller's own ID; any other ID is looked up by name.
     */
    public void HandleChat(int SenderID,int AcceptID,String message)
    {
        String username = GetUserName(SenderID);
        String tousername="";
        if (AcceptID == 0)
            tousername = "所有人";
        else
        if (AcceptID == 1)
            tousername = "主席和主讲人";
        else
        if (AcceptID == 2)
            tousername = "主席";
        else
        if (AcceptID == 3)
            tousername = "主讲人";
        else
        if (AcceptID == this.GetUserId())
            tousername = "我";
        else
            tousername = GetUserName(AcceptID);

        // For a sender named A and AcceptID 0 this gives A对所有人说：
        String title = String.format("%s对%s说：", username,tousername);

        // The loop runs while holding lock, so other code that takes the same lock cannot run
        // during the broadcast.
        synchronized (lock)
        {
            // One Bundle is built and attached to every message: event holds the STATE_CHAT
            // ordinal, and the four params are zero because a chat event carries only title and
            // message.
            Bundle b = new Bundle();
            b.putInt("event", ConfManagerState.STATE_CHAT.ordinal());
            b.putInt("param1", 0);
            b.putInt("param2", 0);
            b.putInt("param3", 0);
            b.putInt("param4", 0);
            b.putString("title", title);
            b.putString("message", message);

            for (int i = 0; i < mEventHandler.size(); i++)
            {
                // A fresh Message is obtained per handler because one Message can sit in only one
                // queue at a time.
                Message msg = Message.obtain();
                msg.setData(b);
                mEventHandler.get(i).sendMessage(msg);
            }
        }
    }

    /**
     * Clearing mIsInitialized after Destory keeps a second call from destroying the native side
     * again.
     */
    @Override
    public void finalize() throws Throwable
    {
        if (mIsInitialized)
        {
            Destory();
            mIsInitialized = false;
        }
        super.finalize();
    }

    // 服务器管理
    public ConferenceInfo[] mConfArray = null; // 获取会议服务器信息使用
    public ConferenceInfo mConfInfo    = null; // 保存最后登录的会议室信息，如果为空则说明没有信息。

    /**
     * Receivers see these values as ordinals (HandleChat sends STATE_CHAT.ordinal()), so inserting
     * or reordering constants changes the numbers every handler matches on.
     */
    public enum ConfManagerState
    {
        STATE_SERVER_DISCONNECT, // 会话服务器连接中断
        STATE_CONF_PWSERROR, // 会议室密码错误
        STATE_USER_KICKOUT, // 用户已经被踢出
        STATE_VIDEO_BROADCAST, // 用户开始广播视频了。
        STATE_CONF_MODE,
        STATE_CONF_LOCK, // 会议室锁定或者解锁。
        STATE_CONF_TRANDATA, // 传输透传命令数据。
        STATE_CONF_RECVVIDEO, // 接收视频操作。
        STATE_CONF_AUDIOSTATUS, // 音频状态。
        STATE_CONF_PRIVATEDATA, // 会议相关的操作
        STATE_USER_PRIVATEDATA, // 用户相关的操作
        STATE_USER_MODIFYPWD, // 用户变更密码状态。
        STATE_USER_ADD, /* 增加会议成员 */
        STATE_USER_DEL, /* 删除会议成员 */
        STATE_USER_UPDATE,
        STATE_USER_LEADINGSTATUS, // 独占状态
        STATE_USER_TYPE, // 修改用户类型
        STATE_USER_STATUS, // 发言、锁定
        STATE_USER_BROADCASTED,//有用户视频已经广播给用户。
        STATE_CHAT,         // 收到对话。
        STATE_SCREEN_SHARE,  // 屏幕共享状态。
        STATE_JOIN_PRIVATE_CHAT,// 加入私聊
        STATE_EXIT_PRIVATE_CHAT,// 退出私聊
        STATE_DISMISS_CONF,     // 服务器状态解散会议室。
        STATE_CONF_CLAPPING ,// 会议室鼓掌状态通告。
        STATE_INSERT_SPEEK,  // 领导插话
        STATE_REMOTE_INFO,   // 这是用户远程相机的信息。
        STATE_REMOTE_VIDEO_AUDIO_SET // 设置远程视频音频状态。
    };
}
