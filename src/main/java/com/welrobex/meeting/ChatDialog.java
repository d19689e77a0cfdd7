/*
 * Chat dialog that keeps a message list, lets the user pick a target and sends text through
 * ConfManager. Update fills the target picker and a name-to-ID map: values 0 and 1 stand for the
 * two group targets, and each other user's name maps to that user's UserID. Sending looks up the
 * picker's text in that map. Incoming messages arrive through OnChat and go into the same list the
 * adapter shows, so messages received before the dialog first opens appear once it does.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ChatDialog extends BaseDialog {
    private static final String TAG = ChatDialog.class.getSimpleName();

    private ListView talkView;
    private Button messageButton;
    private EditText messageText;
    /**
     * Shared with the adapter created in onCreate; entries are only appended.
     */
    private ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
    private ComboBox userSel;
    private ChatMsgViewAdapter myAdapter;
    private ConfManager      confManager = ConfManager.shareInstance();
    /**
     * Keyed by display name, so two users with the same name share one entry and the later UserID
     * wins.
     */
    private HashMap<String, Integer> userMap = new HashMap<String, Integer>();

    public ChatDialog(Context context) {
        super(context);
    }

    public void Update() {
        // Does nothing before onCreate has found the picker, or while the dialog is hidden. show
        // calls this after super.show, so both conditions hold by then.
        if (userSel == null || !isShowing()) {
            return;
        }
        userMap.clear();
        ArrayList<String> al = new ArrayList<String>();
        // The group-wide target is offered only when public chat is allowed or the user is chair.
        // Individual users are listed only when private chat is allowed or the user is chair.
        if (confManager.isPublicChat() || confManager.isChair()) {
            userMap.put("所有人", 0);
            al.add("所有人");
        }
        userMap.put("主席和主讲人", 1);
        al.add("主席和主讲人");
        if (confManager.isPrivateChat() || confManager.isChair()) {

            UserInfo[] allUser = confManager.GetUsers();
            for (int i = 0; i < allUser.length; i++) {
                UserInfo user = allUser[i];
                if (user.UserID == confManager.GetUserId()) {
                    continue;
                }
                userMap.put(user.UserName, user.UserID);
                al.add(user.UserName);
            }
        }
        if (userSel != null) {
            // The list always holds at least the value-1 entry, so index 0 exists and becomes the
            // default target.
            userSel.getEditText().setText(al.get(0));
            userSel.setData(al.toArray(new String[al.size()]));
        }

    }

    public void OnChat(String title, String msg) {
        ChatMsgEntity entity = new ChatMsgEntity(title, getDate(), msg, R.layout.list_say_me_item);

        list.add(entity);
        if (talkView != null && myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext, R.layout.chat_dlg, null);
        setContentView(view);

        talkView = (ListView) findViewById(R.id.listView);
        messageButton = (Button) findViewById(R.id.btnSend);
        messageText = (EditText) findViewById(R.id.editMsg);
        userSel = (ComboBox) findViewById(R.id.comboBoxUser);

        myAdapter = new ChatMsgViewAdapter(getContext(), list);
        messageButton.setOnClickListener(messageButtonListener);
        talkView.setAdapter(myAdapter);

        Button leftButton = (Button) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(onBtnLeftClick);

    }

    @Override
    public void show() {
        super.show();

        Update();
    }

    private View.OnClickListener messageButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.v(TAG, "onclick >>>>>>>>");
            String name = getName();
            String date = getDate();
            String msgText = getText();

            // Sent messages use this layout, while OnChat uses list_say_me_item.
            int RId = R.layout.list_say_he_item;
            if (msgText.length() == 0)
                return;
            ChatMsgEntity entity = new ChatMsgEntity(name, date, msgText, RId);

            String value = userSel.getEditText().getText().toString();
            Log.v(TAG, value);
            // If the picker holds a target that is not in the map, nothing is sent and the typed
            // text stays in the box.
            if (userMap.containsKey(value)) {
                list.add(entity);
                confManager.SendChat(userMap.get(value), msgText);
                messageText.setText("");

                myAdapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener onBtnLeftClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private String getName() {
        String value = userSel.getEditText().getText().toString();
        return String.format("我对%s说：", value);
    }

    private String getDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
        String date = sDateFormat.format(new Date());
        return date;
    }

    private String getText() {
        return messageText.getText().toString();
    }

}
