/*
 * Adapter that shows one page of conferences in a grid; each cell has a name, ID, online count,
 * lock flag, and join and info buttons. The constructor copies only the slice for the given page,
 * and getView reuses cells through a Holder. All cells share two button listeners, which read the
 * ConferenceInfo from the button tag and then open ConfInfoDialog or call JoinConf on the owning
 * ConfSelectActivity.
 */
package com.welrobex.meeting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.ConferenceInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfGridAdapter extends BaseAdapter {
    public static final int PAGE_SIZE = 8;

    public ConfGridAdapter(ConfSelectActivity pContext, ConferenceInfo[] pConf, int page) {
        mContext = pContext;
        mLists = new ArrayList<ConferenceInfo>();

        // Page is zero-based. With 20 conferences, page 2 copies indices 16 to 19, and a page past
        // the end leaves the list empty.
        int i = page * PAGE_SIZE;
        int end = i + PAGE_SIZE;
        for (; i < pConf.length && i < end; ++i) {
            mLists.add(pConf[i]);
        }

    }

    private static class Holder {
        TextView txtName;
        TextView txtId;
        TextView txtState;
        TextView flagLock;
        Button btnJoin;
        Button btnInfo;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position within this page, not within the full conference array.
        return position;
    }

    private View.OnClickListener onBtnInfo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConferenceInfo info = (ConferenceInfo) v.getTag();

            ConfInfoDialog dlg = new ConfInfoDialog(mContext, info);
            dlg.show();
        }
    };

    private View.OnClickListener onBtnJoin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConferenceInfo info = (ConferenceInfo) v.getTag();
            // A button whose tag is null ignores the tap.
            if (null != info)
                mContext.JoinConf(info);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder item;
        if (convertView == null) {
            item = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_confview, null);
            // find view
            item.btnJoin = (Button) convertView.findViewById(R.id.btn_join);
            // Keeps the button from taking focus away from its grid cell.
            item.btnJoin.setFocusable(false);
            item.txtName = (TextView) convertView.findViewById(R.id.txtName);
            item.txtId = (TextView) convertView.findViewById(R.id.txtId);
            item.txtState = (TextView) convertView.findViewById(R.id.txtState);
            item.flagLock = (TextView) convertView.findViewById(R.id.btnLock);
            item.btnInfo = (Button) convertView.findViewById(R.id.btnInfo);

            convertView.setTag(item);
        } else {
            item = (Holder) convertView.getTag();
        }

        ConferenceInfo info = mLists.get(position);
        // Bind the data efficiently with the holder
        item.txtName.setText(info.ConfName);
        item.txtId.setText(String.format("ID：%d", info.ConfID));
        item.txtState.setText(String.format("在线：%d/%d人", info.CurCount, info.MaxUser));
        // Tags are set again on every bind because a recycled cell would otherwise still point to
        // its previous conference.
        item.btnJoin.setTag(info);
        item.btnJoin.setOnClickListener(onBtnJoin);
        // Modes 0 and 2 never show the lock; other modes show it only for conferences that are not
        // public.
        if (info.Mode == 2 || info.Mode == 0) {
            item.flagLock.setVisibility(View.INVISIBLE);
        } else {
            if (info.isPublic) {
                item.flagLock.setVisibility(View.INVISIBLE);
            } else {
                item.flagLock.setVisibility(View.VISIBLE);
            }
        }
        item.btnInfo.setTag(info);
        item.btnInfo.setOnClickListener(onBtnInfo);

        // Padding is in pixels, not density-independent units.
        convertView.setPadding(6, 6, 6, 6);
        return convertView;
    }

    private ConfSelectActivity mContext;
    private List<ConferenceInfo> mLists;
}
