/*
 * Plain data holder pairing an int user ID with a long password.
 */
package com.tornelia;

/**
 * 预约发言
 *
 */
public class PreSpeak {
	
	/**
	 * 用户ID
	 */
	public int mUserId;
	public long mPassword;
}
