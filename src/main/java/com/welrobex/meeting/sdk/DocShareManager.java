/*
 * Singleton front end to native document-sharing calls that also buffers whiteboard drawing events
 * and forwards them to registered Android handlers. The point, pencil, icon and text callbacks
 * each append one LineItem and one SaveCanvasPath record. getMessageEraser and
 * getMessageMoveObjInfo append EraserAndMoveObj records. All of these appends hold the inherited
 * lock. getLinePointPencilovered later packs the chosen lists into one Bundle and posts it to
 * every handler. Text records read TextName when they are appended, so getLineText(String) has to
 * be called before the matching drawing callback.
 */
package com.welrobex.meeting.sdk;

import android.os.Bundle;
import android.os.Message;

import com.ralritia.DocItem;
import com.ralritia.EraserAndMoveObj;
import com.ralritia.LineItem;
import com.ralritia.SaveCanvasPath;

import java.util.ArrayList;

public class DocShareManager extends EventManager {
	private boolean mIsInitialized;
	/**
	 * Checked in the constructor: creation counts as successful only if this is nonzero once
	 * Create has returned.
	 */
	private int mInstance;
	/**
	 * Set by getLineText(String) without taking the lock. It is read into SaveCanvasPath by the
	 * pencil, icon and text callbacks, and into LineItem by the text callback, so a change affects
	 * only records appended afterwards.
	 */
	public String TextName;
	private java.util.ArrayList<LineItem> mLineItemList;
	private java.util.ArrayList<SaveCanvasPath> mSaveCanvasPathList;
	private java.util.ArrayList<EraserAndMoveObj> eraserAndMoveObjs;

	private static DocShareManager mDocShareManager = null;

	/**
	 * Builds the single instance on first use. Because the method is synchronized, two first
	 * callers cannot both construct it and run Create twice.
	 */
	public static synchronized DocShareManager getInstance() {
		if (mDocShareManager == null) {
			mDocShareManager = new DocShareManager();
		}
		return mDocShareManager;
	}

	private DocShareManager() {
		mIsInitialized = false;
		mInstance = 0;
		TextName = null;
		mIsInitialized = Create();
		// Both conditions must hold. If Create returns true but mInstance is still 0, the object
		// stays uninitialized and finalize will not call Destory.
		mIsInitialized = mIsInitialized && mInstance != 0;
	}

	public void finalize() throws Throwable {
		// Drops the static reference only if it still points here, so a later getInstance creates
		// and initializes a fresh manager.
		if (mDocShareManager == this) mDocShareManager = null;
		if (mIsInitialized) {
			Destory();
			mIsInitialized = false;
		}

		super.finalize();
	}

	public native boolean Create();

	public native void Destory();

	public native int Login(int confHandle, int renderHandle);

	public native int RecFileByIndex(byte[] fileId, int pageIndex, String path);

	public native boolean GetNextPages(int viewID, int pageIndex);

	public native boolean SendOpenServerFile(int viewID);

	public native int GetFilePages(int index);

	public native void ExitDownDoc();

	public native boolean ExitOpenDoc(int viewId, int active);

	public native boolean NewCreateDoc(int viewId, String name,
			int nameLen, int realFileCount, int pages, int filePwd, byte[] fileId,
			String serverIp, int picWidth, int picHeight);

	public native boolean ReadCreateViewInfo(DocItem di, long l_viewId);

	public native void RequestRefreshFile();

	/**
	 * Handlers compare the Bundle's event int against ordinal(), so reordering these constants
	 * changes the numbers that are sent.
	 */
	public static enum DocManagerState {
		STATE_REFRESHFILE, STATE_CREATE_VIEW, STATE_ACTIVE_VIEW, STATE_DEL_VIEW, STATE_VIEW_PAGE, STATE_LOGIN_RESULT, STATE_UPDATE_FILE_COUNT, STATE_POINT, STATE_LINE, STATE_ERASER, STATE_MOVEOBJINFO
	}

	public void updateFileCount(int count, byte[] fileId, int cmdID,
			int errorID, byte cmd) {
		synchronized (lock) {
			// One Bundle is shared by the messages for all handlers. Only pages and fileId travel
			// with the event.
			Bundle b = new Bundle();
			b.putInt("event",
					DocShareManager.DocManagerState.STATE_UPDATE_FILE_COUNT
							.ordinal());
			b.putInt("pages", count);
			b.putByteArray("fileId", fileId);

			for (int i = 0; i < mEventHandler.size(); i++) {
				Message m = Message.obtain();
				m.setData(b);
				mEventHandler.get(i).sendMessage(m);
			}
		}
	}

	public void getLinePointPencilovered(int isLocked, int type,
			int m_iWidth) {
		synchronized (lock) {
			// Only isLocked == 1 posts anything; any other value returns without sending.
			if (isLocked == 1) {
				Bundle b = new Bundle();
				// Type 0 sends both drawing lists as STATE_LINE. Type 1 sends the eraser list as
				// STATE_ERASER, and type 2 sends that same list as STATE_MOVEOBJINFO. Any other
				// type posts a Bundle with no event key.
				if (type == 0) {
					b.putInt("event",
							DocShareManager.DocManagerState.STATE_LINE.ordinal());
					// The list fields go in directly, not as copies made here, unlike
					// getFileRefreshFile, which snapshots its list.
					b.putSerializable("mLineItemList", mLineItemList);
					b.putSerializable("mSaveCanvasPathList",
							mSaveCanvasPathList);
					b.putInt("types", 12);
				} else if (type == 1) {
					b.putInt("event",
							DocShareManager.DocManagerState.STATE_ERASER
									.ordinal());
					b.putSerializable("eraserAndMoveObjs", eraserAndMoveObjs);
				} else if (type == 2) {
					b.putInt("event",
							DocShareManager.DocManagerState.STATE_MOVEOBJINFO
									.ordinal());
					b.putSerializable("eraserAndMoveObjs", eraserAndMoveObjs);
				}
				for (int i = 0; i < mEventHandler.size(); i++) {
					Message m = Message.obtain();
					m.setData(b);
					mEventHandler.get(i).sendMessage(m);
				}
			}
		}
	}

	public void getMessageMoveObjInfo(int event, int viewId, int objId,
			int objCount, int pageIndex, int objCx, int objCy) {
		synchronized (lock) {
			EraserAndMoveObj eraserAndMoveObj = new EraserAndMoveObj(event, viewId, objId, objCount, pageIndex, objCx,objCy);

			// Created on first use. The eraser and move callbacks share this list, so records of
			// both kinds are sent together whichever of STATE_ERASER or STATE_MOVEOBJINFO is
			// posted.
			if (eraserAndMoveObjs == null)
				eraserAndMoveObjs = new ArrayList<EraserAndMoveObj>();
			eraserAndMoveObjs.add(eraserAndMoveObj);
		}
	}
	
	
	
	public void getMessageEraser(int event, int viewId, int objId,int objCount, int pageIndex) {
		synchronized (lock) {
			EraserAndMoveObj eraserAndMoveObj = new EraserAndMoveObj(event, viewId, objId, objCount, pageIndex);
			
			if (eraserAndMoveObjs == null)
				eraserAndMoveObjs = new ArrayList<EraserAndMoveObj>();
			eraserAndMoveObjs.add(eraserAndMoveObj);
		}
	}
	
	
	public void getLinePointPencil(int distenceID, int viewId, int objId,
			int startx, int starty, int bLineStyle, int bLineWidth,
			int linePage, int sizes, int types) {
		synchronized (lock) {

			LineItem lineItem = new LineItem(viewId, objId, startx, starty,
					bLineStyle, bLineWidth, linePage, sizes, types);
			// Width is stored as 1 and color as 0 here. getLinePoint passes the real width and
			// color, and getLineText passes the real color.
			SaveCanvasPath saveCanvasPath = new SaveCanvasPath(startx, starty,
					0, 0, 1, linePage, 0, objId, types, TextName, sizes, viewId);
			// Each call adds exactly one entry to each of the two lists, and so do the icon, text
			// and point callbacks, so the same index in both lists refers to the same stroke.
			if (mSaveCanvasPathList == null)
				mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
			mSaveCanvasPathList.add(saveCanvasPath);
			if (mLineItemList == null)
				mLineItemList = new ArrayList<LineItem>();
			mLineItemList.add(lineItem);
		}

	}

	public void getLinePointIcon(int distenceID, int viewId, int objId,
			int startx, int starty, int nIconID, int linePage, int types) {
		synchronized (lock) {
			LineItem lineItem = new LineItem(viewId, objId, startx, starty,
					nIconID, linePage, types);
			SaveCanvasPath saveCanvasPath = new SaveCanvasPath(startx, starty,
					0, 0, 1, linePage, 0, objId, types, TextName, 0, viewId);
			if (mSaveCanvasPathList == null)
				mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
			mSaveCanvasPathList.add(saveCanvasPath);
			if (mLineItemList == null)
				mLineItemList = new ArrayList<LineItem>();
			mLineItemList.add(lineItem);
		}
	}

	public void getLineText(String text) {
		TextName = text;
	}

	public void getLineText(int distenceID, int viewId, int objId,
			int startx, int starty, int stopx, int stopy, int bLineStyle,
			int color, int linePage, int types) {
		synchronized (lock) {
			LineItem lineItem = new LineItem(viewId, objId, TextName,
					startx, starty, stopx, stopy, bLineStyle, color,
					linePage, types);
			SaveCanvasPath saveCanvasPath = new SaveCanvasPath(startx,
					starty, stopx, stopy, 1, linePage, color, objId, types,
					TextName, 0, viewId);
			if (mSaveCanvasPathList == null)
				mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
			mSaveCanvasPathList.add(saveCanvasPath);
			if (mLineItemList == null)
				mLineItemList = new ArrayList<LineItem>();
			mLineItemList.add(lineItem);
		}
	}

	public void getLinePoint(int distenceID, int viewId, int objId, int startx,
			int starty, int stopx, int stopy, int bLineStyle, int bLineWidth,
			int bLineColor, int linePage, int type) {
		synchronized (lock) {
			LineItem lineItem = new LineItem(viewId, objId, startx, starty, stopx,
					stopy, bLineStyle, bLineWidth, bLineColor, linePage, type);
			SaveCanvasPath saveCanvasPath = new SaveCanvasPath(startx, starty,
					stopx, stopy, bLineWidth, linePage, bLineColor, objId, type,
					"", 0, viewId);
			if (mSaveCanvasPathList == null)
				mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
			mSaveCanvasPathList.add(saveCanvasPath);
			if (mLineItemList == null)
				mLineItemList = new ArrayList<LineItem>();
			mLineItemList.add(lineItem);
		}
	}
}
