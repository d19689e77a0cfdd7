/*
 * Supplies DocItem rows to a ListView. getView inflates a new row or reuses a recycled one, shows
 * the item's name, hides the delete button for library items and colors the name of the item that
 * MainActivity holds as current. Each delete button stores its row position as a tag. One shared
 * listener reads that tag and passes the position to SelectDocDir.onDelButtonClick. The Context
 * given must be a MainActivity, because getView casts it.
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
import com.welrobex.meeting.MainActivity;

import java.util.List;

public class DocAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<DocItem> mDocList; // 文件列表
	private Context mContext;
	
	/**
	 * Holder of the row being bound; every getView call overwrites it, so it is only valid within
	 * that call.
	 */
	private ListItemView mListItemView;
	private SelectDocDir mDocDirActivity;
	
	public DocAdapter(Context parent, List<DocItem> docList, SelectDocDir docDirActivity){
		mDocDirActivity = docDirActivity;
		mContext = parent;
		mDocList = docList;
		mInflater = LayoutInflater.from(parent);  
	}
	
	/**
	 * A null list is ignored, so the previous list stays in use.
	 */
	public void reset(List<DocItem> docList){
		if (docList!=null){
			mDocList = docList;
		}
	}
	
	//删除按钮的回调接口
	private View.OnClickListener delClickListener =  new View.OnClickListener() {
	     @Override
	     public void onClick(View v) {
	    	 if (v.getId() == R.id.del_btn) {
	    		 // getView sets this tag on every bind, so it matches the row now shown, even for
	    		 // a recycled view.
	    		 int position = (Integer)v.getTag();//用getTag取出格子的位置
	    		 if (position >= 0){
	    			 mDocDirActivity.onDelButtonClick(position);
	    		 }
	    	 }
	     }
	  };

	@Override
	public int getCount() {
		return mDocList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mDocList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			mListItemView = new ListItemView();
			convertView = mInflater.inflate(R.layout.doc_item, null);
			mListItemView.mName = (TextView)convertView.findViewById(R.id.doc_name);
			mListItemView.mBtnDel = (Button)convertView.findViewById(R.id.del_btn);
			
			mListItemView.mBtnDel.setOnClickListener(delClickListener);
			// The holder is stored on the row so that a recycled convertView skips the
			// findViewById lookups.
			convertView.setTag(mListItemView);
		}else {
			mListItemView = (ListItemView) convertView.getTag();
		}
		
		if (mDocList!=null){
			DocItem docItem = mDocList.get(position);
			if (docItem != null){
				if (docItem.getType() == DocItem.DOC_TYPE_LIB){
					// INVISIBLE, unlike GONE, keeps the button's space, so names line up in both
					// kinds of row.
					mListItemView.mBtnDel.setVisibility(View.INVISIBLE);
				}else{
					mListItemView.mBtnDel.setVisibility(View.VISIBLE);
				}
				mListItemView.mBtnDel.setTag(position);
				
				String name = docItem.getName();
				if (!name.isEmpty()){
				   mListItemView.mName.setText(name);
				} else {
				   mListItemView.mName.setText("");
				}
				DocItem mainDocItem = ((MainActivity)mContext).mCurDocItem;
				// Reference comparison: only the very same DocItem object is highlighted, not an
				// equal copy.
				if (docItem == mainDocItem) 
				{
					mListItemView.mName.setTextColor(mContext.getResources().getColor(R.color.txt_list_name));
				} else {
					mListItemView.mName.setTextColor(mContext.getResources().getColor(R.color.textColor));
				}
			}
		}
		return convertView;
	}
	
	static class ListItemView{
		public TextView mName;
		public Button mBtnDel;
	}
}
