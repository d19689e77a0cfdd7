package com.welrobex.meeting.sdk;

/**
 * Plain field holder for one conference server entry, as kept in mConfArray and mConfInfo.
 */
public class ConferenceInfo
{
    public String ConfName;             // 服务器名称
    public String ServerIP;             // 服务器IP地址
    /**
     * A Java short is signed, so ports above 32767 become negative. For example, 40000 is stored
     * as -25536.
     */
    public short ServerPort;            // 服务器端口
    public boolean isPublic;            // 是否是公共服务器
    public String UserName;             // 用户名称
    public short MaxUser;               // 服务器可以接纳用户总数
    public short CurCount;              // 当前用户数
    public short ConfStatus;            // 服务器当前状态
    public short Mode;                  // 会议模式
    public String DisplayName;          // 显示名称
    public int ConfID;                  // 会议ID
    public String UserPassword;         // 用户密码
    public int ParentConfID;            // 父级会议室
    public String ParentConfPwd;        // 父级会议室密码
    public boolean NeedTransConf;       // 是否分配服务器
}
