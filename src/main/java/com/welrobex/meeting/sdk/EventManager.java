/*
 * Base class that keeps a list of Android Handlers and broadcasts events to them as Messages whose
 * data is a Bundle keyed by event plus numbered parameters. addHandler, removeHandler and every
 * broadcast hold lock, so the handler list cannot change in the middle of a send loop. Document
 * entries gathered by addDocItem are sent out as a copied list by getFileRefreshFile.
 */
package com.welrobex.meeting.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralritia.DocItem;

import java.util.ArrayList;

public class EventManager {

	/**
	 * Shared monitor; subclasses also guard their own buffered lists with it.
	 */
	public Object lock;
	private java.util.ArrayList<DocItem> mDocItemList;
	protected java.util.ArrayList<Handler> mEventHandler;

	public EventManager() {
		lock = new Object();
		mEventHandler = new java.util.ArrayList<Handler>();
	}

	public void addHandler(Handler handler) {
		synchronized (lock) {
			// Skips duplicates, so each handler gets at most one message per broadcast.
			if (mEventHandler.contains(handler) == false)
				mEventHandler.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		synchronized (lock) {
			mEventHandler.remove(handler);
		}
	}

	/**
	 * Each handler gets its own pooled Message, but all of them carry the same Bundle. sendMessage
	 * queues it for the handler's thread, so handling happens after this call returns.
	 */
	public void callback(int event, int wparam, int lparam) {
		synchronized (lock) {
			Bundle b = new Bundle();
			b.putInt("event", event);
			b.putInt("wparam", wparam);
			b.putInt("lparam", lparam);

			for (int i = 0; i < mEventHandler.size(); i++) {
				Message m = Message.obtain();
				m.setData(b);
				mEventHandler.get(i).sendMessage(m);
			}
		}
	}

	/**
	 * Uses keys param1 to param3 rather than wparam and lparam, so a receiver must read the keys
	 * that match the overload that fired.
	 */
	public void callback(int event, int oper_result, int oper_type,
			int oper_object) {
		synchronized (lock) {
			Bundle b = new Bundle();
			b.putInt("event", event);
			b.putInt("param1", oper_result);
			b.putInt("param2", oper_type);
			b.putInt("param3", oper_object);
			for (int i = 0; i < mEventHandler.size(); i++) {
				Message m = Message.obtain();
				m.setData(b);
				mEventHandler.get(i).sendMessage(m);
			}
		}
	}

	public void callback(int event, int oper_result, int oper_type,
			int oper_object, int oper_id) {
		synchronized (lock) {
			Bundle b = new Bundle();
			b.putInt("event", event);
			b.putInt("param1", oper_result);
			b.putInt("param2", oper_type);
			b.putInt("param3", oper_object);
			b.putInt("param4", oper_id);
			for (int i = 0; i < mEventHandler.size(); i++) {
				Message m = Message.obtain();
				m.setData(b);
				mEventHandler.get(i).sendMessage(m);
			}
		}
	}

	public void clearList(int rectleft) {
		if (mDocItemList != null && mDocItemList.size() > 0) {
			mDocItemList.clear();
		}
	}

	public void addDocItem(int event, String name, int fileIdx,
			int distenceID, byte[] fileId, int dirType, int pages, int realFileCount,
			byte[] rootId, int cmpFlag, int picWidth, int picHeight,
			long filePwd, long userId) {
		// A null name becomes a single space before the DocItem is built.
		if (name == null)
			name = " ";
		DocItem docItem = new DocItem(name, fileIdx, fileId, dirType, pages,
				realFileCount, rootId, cmpFlag, picWidth, picHeight,
				filePwd, userId, "");
		if (mDocItemList == null)
			mDocItemList = new ArrayList<DocItem>();
		mDocItemList.add(docItem);
	}

	public void getFileRefreshFile(int event, int m_bMaxOpenDocs) {
		synchronized (lock) {
			if (mDocItemList == null)
				mDocItemList = new ArrayList<DocItem>();
			Bundle b = new Bundle();
			b.putInt("event", event);
			b.putInt("param2", m_bMaxOpenDocs);
			// Because the list is copied, later addDocItem or clearList calls do not change what
			// handlers receive.
			b.putSerializable("mDocItemList", new ArrayList<DocItem>(mDocItemList));

			for (int i = 0; i < mEventHandler.size(); i++) {
				Message m = Message.obtain();
				m.setData(b);
				mEventHandler.get(i).sendMessage(m);
			}
		}
	}

}
