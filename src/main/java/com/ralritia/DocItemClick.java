/*
 * Callback for a chosen document row, given its position, its item and a DocShareManager.
 */
package com.ralritia;

import com.welrobex.meeting.sdk.DocShareManager;

public interface DocItemClick {
	public void OnSelectItem(int position, DocItem docItem, DocShareManager DocShareManager);
}
