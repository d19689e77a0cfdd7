package com.ralritia;

import com.welrobex.meeting.sdk.DocShareManager;

public interface DocItemClick {
	public void OnSelectItem(int flagOpenActvity, DocItem docItem, DocShareManager DocShareManager);
}
