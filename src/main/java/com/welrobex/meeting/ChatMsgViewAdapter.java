/*
 * An adapter over a list of ChatMsgEntity that inflates each row from that entity's own layout id
 * and fills in name, time and message. Every layout used must contain txtName, txtTime and txtMsg
 * text views.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrobex.cloudmeeting.R;

import java.util.List;

// 聊天记录列表，每条按其自己的布局显示
public class ChatMsgViewAdapter extends BaseAdapter {
    private List<ChatMsgEntity> coll;
    private LayoutInflater mInflater;

    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
        this.coll = coll;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsgEntity entity = coll.get(position);
        // A new view is inflated on every call and convertView is ignored, since the row layout
        // can differ from message to message.
        View view = mInflater.inflate(entity.getLayoutID(), null);
        ((TextView) view.findViewById(R.id.txtName)).setText(entity.getName());
        ((TextView) view.findViewById(R.id.txtTime)).setText(entity.getDate());
        ((TextView) view.findViewById(R.id.txtMsg)).setText(entity.getText());
        return view;
    }
}
