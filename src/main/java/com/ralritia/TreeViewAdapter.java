/*
 * An adapter that lists mElements, the currently shown part of the document library, and keeps
 * mElementsData, the full library data, for callers. getView labels each row with the item's name
 * and adds "/" for directories (dirType 1). It shows a close button only on non-directory items
 * found in DocDataMng's open-document list. A close tap sends the row position, stored in the
 * button's tag, to SelectDocDir.onDelDocClick.
 */
package com.ralritia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welrobex.cloudmeeting.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 文档库的目录和文档列表
 */
public class TreeViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DocItem> mElements;					// 当前显示的数据
	private ArrayList<DocItem> mElementsData;				// 文档库的全部数据
	private LayoutInflater mInflater;
	private SelectDocDir mDocDir;

	public TreeViewAdapter(Context context, ArrayList<DocItem> elements, ArrayList<DocItem> elementsData,
			LayoutInflater inflater, SelectDocDir docDir) {
		mContext = context;
		mElements = elements;
		mElementsData = elementsData;
		mInflater = inflater;
		mDocDir = docDir;
	}

	public ArrayList<DocItem> getElements() {
		return mElements;
	}

	public ArrayList<DocItem> getElementsData() {
		return mElementsData;
	}

	/**
	 * A null list is ignored and the previous one is kept; the list view redraws only when
	 * notifyDataSetChanged is called.
	 */
	public void reset(ArrayList<DocItem> elements) {
		if (elements != null) {
			mElements = elements;
		}
	}

	@Override
	public int getCount() {
		return mElements.size();
	}

	@Override
	public Object getItem(int position) {
		return mElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the shown list changes.
		return position;
	}

	// 关闭文档按钮
	private View.OnClickListener delClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mDocDir.onDelDocClick((Integer) v.getTag());
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.doc_item, null);
			// The listener is attached only when a view is inflated; recycled views keep it.
			convertView.findViewById(R.id.del_btn).setOnClickListener(delClickListener);
		}
		DocItem item = mElements.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.doc_name);
		Button btnDel = (Button) convertView.findViewById(R.id.del_btn);
		name.setText(item.getDirType() == 1 ? item.getName() + "/" : item.getName());
		// The tag is rewritten on every bind because a recycled view may now show a different
		// position.
		btnDel.setTag(position);
		// INVISIBLE rather than GONE keeps the row layout the same whether or not the button is
		// shown.
		btnDel.setVisibility(item.getDirType() != 1 && isOpen(item) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private boolean isOpen(DocItem item) {
		for (DocItem open : DocDataMng.getInstance().getDocOpen()) {
			// File ids are compared by content with Arrays.equals, so separate arrays holding the
			// same ids count as the same document; the check scans the open list once per row.
			if (Arrays.equals(open.getFileID(), item.getFileID())) {
				return true;
			}
		}
		return false;
	}
}
