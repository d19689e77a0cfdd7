/*
 * Feeds a ListView with one row per conference user, taken once from the ConfManager singleton
 * when the adapter is built. Each row shows the user's name and a right-hand toggle button, while
 * the row's icon, selection and enabled state are left to the owning UserManagerDialog through
 * onUserItemUpdate. A click on the toggle is throttled to one per second and then handed to the
 * dialog's onUserButton with the button's current selected state. The value the dialog returns
 * becomes the button's new selected state.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.UserInfo;

public class UserListViewAdapter extends BaseAdapter
{
    private UserManagerDialog parent;
    private LayoutInflater inflater;
    private ConfManager    confManager = ConfManager.shareInstance();
    /**
     * Snapshot of the user list from the constructor; notifyDataSetChanged redraws rows from this
     * same array and does not fetch it again.
     */
    private UserInfo[]     userInfo;
    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById; the dialog
     * receives it in onUserItemUpdate to style the row.
     */
    public static class ViewHolder
    {
        ImageView leftImg;
        TextView  txtName;
        Button    rightButton;
        View      viewLine;
    }

    public UserListViewAdapter(UserManagerDialog p)
    {
        super();
        this.parent = p;
        inflater = (LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // 获取数据数组。
        userInfo = confManager.GetUsers();
    }

    @Override
    public int getCount()
    {
        // A null array from GetUsers gives an empty list rather than a failure.
        return userInfo != null ? userInfo.length : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return userInfo != null ? userInfo[position] : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.user_item, null);
            holder.leftImg = (ImageView) convertView
                    .findViewById(R.id.imgLeft);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.rightButton = (Button) convertView
                    .findViewById(R.id.btnCheckRight);
            holder.viewLine = convertView.findViewById(R.id.viewLine);

            // The listener is attached only when a row is inflated and recycled rows keep it; the
            // tag set below points it at whichever user the row now shows.
            holder.rightButton.setOnClickListener(onRightButtonChange);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hides the divider under the last row: with 3 users, position 2 gives 2 + 1 == 3, so only
        // that row loses its line.
        if (position + 1 == getCount())
        {
            holder.viewLine.setVisibility(View.GONE);
        }
        else
        {
            holder.viewLine.setVisibility(View.VISIBLE);
        }

        UserInfo user = userInfo[position];
        holder.txtName.setText(user.UserName);
        // 把用户信息放入到按钮，方便点击事件
        holder.rightButton.setTag(user);
        if (parent != null)
        {
            this.parent.onUserItemUpdate(user, holder);
        }

        return convertView;
    }

    /**
     * Static, so one throttle is shared by every adapter; it starts at 0, so the first click
     * always passes.
     */
    private static long             lastClickTime;

    /**
     * Returns true for a click less than 1000 ms after the last accepted one, and a rejected click
     * does not move the window. For clicks at 5000, 5600 and 6100 ms, 5600 is rejected (600 <
     * 1000), while 6100 is accepted (1100) and becomes the new base.
     */
    public static synchronized boolean isFastClick()
    {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // 右边按钮变化事件
    View.OnClickListener onRightButtonChange = new View.OnClickListener()
                                             {
                                                 @Override
                                                 public void onClick(View v)
                                                 {
                                                     // 如果是快速点击则退出。
                                                     if (UserListViewAdapter
                                                             .isFastClick())
                                                         return;

                                                     // 获取点击的对象
                                                     UserInfo user = (UserInfo) v
                                                             .getTag();
                                                     if (parent != null)
                                                     {
                                                         // The dialog gets the state from before the click
                                                         // and decides the new one; the base dialog returns
                                                         // false, which leaves the button unselected.
                                                         boolean check = parent
                                                                 .onUserButton(user,v.isSelected());
                                                         // 设置选择状态
                                                         v.setSelected(check);
                                                     }
                                                 }
                                             };
}
