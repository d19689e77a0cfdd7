/*
 * Plain holder with public fields and no methods or checks. Callers read and write the fields
 * directly, and most status and device values are stored as short.
 */
package com.welrobex.meeting.sdk;

public class UserInfo {
	public int UserID;
	public int ParentID;
	public short LeadingStatus;
	public short UserType;		
	public String UserName;
	public int DbUserID;
	public short HasVideo;
	public short HasAudio;

	public short UserSpeek;
	public short VideoBroadcast;
	public short AudioDeviceIndex;
	public short AudioDevicesCount;
	public short VideoDeviceIndex;
	public short VideoDevicesCount;
	public int OrderValue;	
	
	public int dwPrivateChatGroupID;
	public int dwOldPrivateChatGroupID;

	
	public short bInsertIm;	
	public short bOldSpeakStatus;	
	public int MediaPassword;
}
