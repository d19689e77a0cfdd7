/*
 * Stand-in for libVideoMeeting's conference client (the native half of ConfManager):
 * a Robolectric shadow whose native members talk to the in-process MeetingServer.
 */
package com.welrobex.stubs;

import com.tornelia.PreSpeak;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.UserInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = ConfManager.class, isInAndroidSdk = false)
public class ShadowConfManager {
    @RealObject
    private ConfManager real;
    public int netStatus;
    public int bitRateGrade;
    public int transmitCount;

    @Implementation
    protected static void __staticInitializer__() {
        // the nine native libraries are not loaded: this shadow stands in for them
    }


    private static MeetingServer server() {
        return MeetingServer.get();
    }

    @Implementation
    protected boolean Create() {
        ReflectionHelpers.setField(real, "mInstance", 0x1001);
        return true;
    }

    @Implementation
    protected void Destory() {
    }

    @Implementation
    protected int RefershConfList(String serverIp, String userName, int userId, String userPwd, short serverPort,
            short mediaPort) {
        return server().refreshConfList(serverIp, userName, userPwd, real);
    }

    // called as ConfSelectActivity.DoLogin calls it: (userName, pwd, confId, serverIp, serverPort, mode)
    @Implementation
    protected int LoginConf(String userName, String pwd, int confId, String serverIp, short serverPort, short mode) {
        return server().loginConf(userName, pwd, confId, serverIp, mode);
    }

    @Implementation
    protected void LogoutConf() {
        MeetingServer s = server();
        if (s.me != null) {
            int id = s.me.id;
            s.logout();
            s.event(ConfManager.ConfManagerState.STATE_USER_DEL, id, 0, 0, 0);
        }
    }

    @Implementation
    protected int GetKickLeftTime() {
        return server().kickLeft();
    }

    @Implementation
    protected int GetUserId() {
        return server().me == null ? 0 : server().me.id;
    }

    @Implementation
    protected String GetUserName(int userId) {
        MeetingServer.User u = server().user(userId);
        return u == null ? "" : u.name;
    }

    @Implementation
    protected UserInfo[] GetUsers() {
        return server().users();
    }

    @Implementation
    protected int GetUserCount() {
        return server().room == null ? 0 : server().room.users.size();
    }

    @Implementation
    protected boolean isChair() {
        return server().isChair();
    }

    @Implementation
    protected boolean isFreeMode() {
        return server().room != null && server().room.free;
    }

    @Implementation
    protected boolean isSpeaker(int userId) {
        MeetingServer.User u = server().user(userId);
        return u != null && u.speek == 2;
    }

    @Implementation
    protected boolean isInsertSpeaker(int userId) {
        MeetingServer.User u = server().user(userId);
        return u != null && u.leading == 2;
    }

    @Implementation
    protected boolean isLock() {
        return server().room != null && server().room.locked;
    }

    @Implementation
    protected boolean isRecordConfRight() {
        return server().room != null && server().room.record;
    }

    @Implementation
    protected boolean isPublicChat() {
        return server().room != null && server().room.publicChat;
    }

    @Implementation
    protected boolean isPrivateChat() {
        return server().room != null && server().room.privateChat;
    }

    @Implementation
    protected String GetLampData() {
        return server().room == null ? "" : server().room.lamp;
    }

    @Implementation
    protected PreSpeak[] getAlreadySpeakUser() {
        return server().speakers();
    }

    @Implementation
    protected int GetScreenShareUser() {
        return server().room == null ? 0 : server().room.screenUser;
    }

    @Implementation
    protected int GetScreenSharePassword() {
        return server().room == null ? 0 : server().room.screenPassword;
    }

    @Implementation
    protected boolean RequestObtainChair(String password) {
        return server().obtainChair(password);
    }

    @Implementation
    protected boolean RequestAbandonChair() {
        server().abandonChair();
        return true;
    }

    @Implementation
    protected void SetFreeMode(boolean free) {
        server().setRoomFlag("free", free);
    }

    @Implementation
    protected void SetLock(boolean lock) {
        server().setRoomFlag("lock", lock);
    }

    @Implementation
    protected void SetRecordConfRight(boolean b) {
        server().setRoomFlag("record", b);
    }

    @Implementation
    protected void SetPublicChat(boolean b) {
        server().setRoomFlag("public", b);
    }

    @Implementation
    protected void SetPrivateChat(boolean b) {
        server().setRoomFlag("private", b);
    }

    @Implementation
    protected boolean RequestSpeek(boolean speek) {
        server().requestSpeak(server().me, speek);
        return true;
    }

    @Implementation
    protected void RequestAwardSpeek(int userId, short speekType) {
        if (server().isChair() || server().me.leading == 2) {
            server().awardSpeak(userId, speekType);
        }
    }

    @Implementation
    protected boolean RequestObtainLeading() {
        server().obtainLeading(true);
        return true;
    }

    @Implementation
    protected boolean RequestAbandonLeading() {
        server().obtainLeading(false);
        return true;
    }

    // as BroadcastVideoDialog calls it: (user, status)
    @Implementation
    protected void RequestBroadcastVideo(int userId, short status) {
        server().broadcastVideo(userId, status != 0);
    }

    @Implementation
    protected void SendChat(int userId, String message) {
        server().chatFromMe(userId, message);
    }

    @Implementation
    protected boolean RequestTransmitData(int targetUser, int dataType, short[] data, int dataLen) {
        transmitCount++;
        return server().room != null;
    }

    @Implementation
    protected void UpdateDeviceInfo(boolean hasVideo, boolean hasAudio, int speakDevice, int micDevice, int videoDev,
            int updateDevice) {
        server().deviceInfo.put("hasVideo", hasVideo);
        server().deviceInfo.put("hasAudio", hasAudio);
    }

    @Implementation
    protected void setNetStatus(byte status) {
        netStatus = status;
    }

    @Implementation
    protected void setBitRateGrade(byte grade) {
        bitRateGrade = grade;
    }
}
