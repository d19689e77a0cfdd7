/*
 * Lists conference users through UserListViewAdapter, with a title and a left button that
 * dismisses the dialog. The adapter calls onUserButton for each toggle click and onUserItemUpdate
 * for each row bind. Here these hooks do nothing and report the toggle as unselected, so
 * subclasses override them to give the list its purpose.
 */
package com.welrobex.meeting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.UserInfo;

public class UserManagerDialog extends BaseDialog
{
    /**
     * Package-visible so subclasses can call notifyDataSetChanged after changing state; null until
     * onCreate runs.
     */
    UserListViewAdapter    listAdapter;
    private ListView       list;
    private TextView       title;
    MainActivity           mainActivity;

    public UserManagerDialog(MainActivity context)
    {
        super(context);
        this.mainActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext, R.layout.user_mgr_dlg, null);
        setContentView(view);
        // The adapter takes its user snapshot here, after setContentView, so the list shows the
        // users present when the dialog is created.
        listAdapter = new UserListViewAdapter(this);
        list = (ListView) view.findViewById(R.id.listView);
        list.setAdapter(this.listAdapter);
        Button leftButton = (Button) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(onBtnLeftClick);
        title = (TextView) view.findViewById(R.id.txtTitle);
    }

    /**
     * Works only after onCreate, since title is looked up there; subclasses call it after
     * super.onCreate.
     */
    public void SetTitle(String s)
    {
        title.setText(s);
    }

    /**
     * Default hook: returning false leaves the clicked button unselected.
     */
    public boolean onUserButton(UserInfo user, boolean check)
    {
        return false;
    }

    /**
     * Empty by default, so rows show only the user's name.
     */
    public void onUserItemUpdate(UserInfo user, UserListViewAdapter.ViewHolder holder)
    {

    }

    // 左边按钮关闭对话框
    private android.view.View.OnClickListener onBtnLeftClick = new android.view.View.OnClickListener()
                                                             {
                                                                 @Override
                                                                 public void onClick(
                                                                         View v)
                                                                 {
                                                                     dismiss();
                                                                 }
                                                             };
}
