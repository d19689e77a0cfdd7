/*
 * Callback that DocDownMng fires when a page download returns -2.
 */
package com.ralritia;

public interface DocServerIsNull {
	public void DocServerIpIsNullCallback();
}
