/*
 * User list dialog that switches video broadcast on or off for each participant and draws each row
 * as open or closed. A tap asks ConfManager to start or stop broadcasting, opens or closes that
 * user's remote video in MainActivity, sets the local VideoBroadcast flag and refreshes the list.
 * In speech mode taps are ignored and every row shows closed.
 */
package com.welrobex.meeting;

import android.os.Bundle;

import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.UserInfo;

public class BroadcastVideoDialog extends UserManagerDialog {
    private ConfManager confManager = ConfManager.shareInstance();

    public BroadcastVideoDialog(MainActivity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetTitle("广播视频");
    }

    /**
     * Returns the index of the lowest set bit among the low eight bits, or -1 if none is set; for
     * example, a mask of 4 gives 2 and a mask of 1 gives 0.
     */
    int getMask(short mask) {
        for(int i=0;i<8;i++)
        {
            if( ((1<<i) & mask)>0 )
                return i;
        }
        return -1;
    }

    @Override
    public boolean onUserButton(UserInfo info, boolean b) {
        //switch video broadcast
        if (mainActivity.speechPatterns){
            return false;
        }
        if (b) {
            confManager.RequestBroadcastVideo(info.UserID, (short)0);
            mainActivity.CloseRemoteVideoInfo(info.UserID);
            info.VideoBroadcast=0;
            listAdapter.notifyDataSetChanged();
        } else {
            confManager.RequestBroadcastVideo(info.UserID, (short)1);
            mainActivity.OpenRemoteVideoInfo(info.UserID, info.MediaPassword);
            info.VideoBroadcast=1;
            listAdapter.notifyDataSetChanged();
            // Returns true only when broadcasting was just turned on.
            return true;
        }
        return false;
    }

    @Override
    public void onUserItemUpdate(UserInfo info,
                                 UserListViewAdapter.ViewHolder holder) {
        if (mainActivity.speechPatterns) {
            holder.leftImg.setImageResource(R.drawable.manage_video_close);
            holder.rightButton.setSelected(false);
            return ;
        }
        int openIndex =getMask(info.VideoBroadcast);
        if(openIndex>=0 || openIndex==7){
            holder.leftImg.setImageResource(R.drawable.manage_video_open);
            holder.rightButton.setSelected(true);

        }
        else{
            holder.leftImg.setImageResource(R.drawable.manage_video_close);
            holder.rightButton.setSelected(false);
        }

        // A user without video shows the closed image with a disabled button, whatever the
        // broadcast flag says.
        if (info.HasVideo==0)
        {
            holder.leftImg.setImageResource(R.drawable.manage_video_close);
            holder.rightButton.setEnabled(false);
        }
        else
            holder.rightButton.setEnabled(true);
    }
}
