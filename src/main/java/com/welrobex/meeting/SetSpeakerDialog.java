/*
 * A user-list dialog for granting and revoking the right to speak. A button press sends the new
 * speak state through ConfManager, updates the local user and refreshes the list. Each row's
 * button and icon follow whether UserSpeek is 2.
 */
package com.welrobex.meeting;

import android.os.Bundle;

import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.UserInfo;

public class SetSpeakerDialog extends UserManagerDialog {
    /**
     * The shared conference manager is fetched once, when the dialog object is created.
     */
    private ConfManager confManager = ConfManager.shareInstance();

    public SetSpeakerDialog(MainActivity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetTitle("设置发言人");
    }

    @Override
    public boolean onUserButton(UserInfo user, boolean check) {
        // 已发言的收回发言权，否则授予发言权
        confManager.RequestAwardSpeek(user.UserID, (short) (check ? 0 : 2));
        // The local value is set at once, without waiting for a reply, so the row redraws right
        // away. Example: check true sends and stores 0 and returns false; check false sends and
        // stores 2 and returns true.
        user.UserSpeek = (short) (check ? 0 : 2);
        listAdapter.notifyDataSetChanged();
        // Returns the opposite of check, which matches the new speaking state.
        return !check;
    }

    @Override
    public void onUserItemUpdate(UserInfo user, UserListViewAdapter.ViewHolder holder) {
        boolean speaking = user.UserSpeek == 2;
        holder.rightButton.setSelected(speaking);
        holder.leftImg.setImageResource(speaking ? R.drawable.setting_on : R.drawable.setting_off);
    }
}
