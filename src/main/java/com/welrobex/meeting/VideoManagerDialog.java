/*
 * Turns the user dialog into a video picker: each row's toggle opens or closes that user's remote
 * video through MainActivity. Each row's icon and toggle mirror whether the user's ID is in
 * MainActivity's open-video list.
 */
package com.welrobex.meeting;

import android.os.Bundle;

import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.UserInfo;

public class VideoManagerDialog extends UserManagerDialog
{
    public VideoManagerDialog(MainActivity context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SetTitle("选择视频");
    }

    @Override
    public boolean onUserButton(UserInfo user, boolean check)
    {
        // When speechPatterns is set, no video is changed and the old state is returned, so the
        // button keeps its selection. Otherwise an unselected button (check false) opens the video
        // and returns true, and a selected one closes it and returns false.
        if (!mainActivity.speechPatterns)
        {
            if (!check)
            {
                mainActivity.OpenRemoteVideo(user.UserID, user.MediaPassword);
            }
            else
            {
                mainActivity.CloseRemoteVideo(user.UserID);
            }

            // Rebinds every row so each icon and selection is recomputed from openVideoInfo.
            listAdapter.notifyDataSetChanged();
            return !check;
        }
        return check;
    }

    @Override
    public void onUserItemUpdate(UserInfo user, UserListViewAdapter.ViewHolder holder)
    {
        if (mainActivity.openVideoInfo.contains(user.UserID))
        {
            holder.leftImg.setImageResource(R.drawable.manage_video_open);
            holder.rightButton.setSelected(true);
        }
        else
        {
            holder.rightButton.setSelected(false);
            holder.leftImg.setImageResource(R.drawable.manage_video_close);
        }
        // A user with no video devices is shown closed and disabled whatever the open-video list
        // says, because this branch runs after the one above and overrides it.
        if (user.VideoDevicesCount > 0)
        {
            holder.rightButton.setEnabled(true);
            holder.txtName.setEnabled(true);
        }
        else
        {
            holder.rightButton.setSelected(false);
            holder.leftImg.setImageResource(R.drawable.manage_video_close);
            holder.rightButton.setEnabled(false);
            holder.txtName.setEnabled(false);
        }
    }

}
