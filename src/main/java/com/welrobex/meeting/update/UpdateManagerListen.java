/*
 * Callbacks for the update check result, for download progress in percent, and for the download
 * outcome.
 */
package com.welrobex.meeting.update;

public interface UpdateManagerListen {
	public void onCheckResult(Boolean canUpdate, Boolean isMust, String tips);
	public void onDownloadProgress(int progress);
	public void onDownloadResult(boolean ret);
}
