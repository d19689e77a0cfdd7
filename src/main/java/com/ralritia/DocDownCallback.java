/*
 * Receives the page index of each page download that finished or was given up.
 */
package com.ralritia;

public interface DocDownCallback {
	public void DownCallBack(int pageIdx);
	public void DownFailBack(int pageIdx);
}
