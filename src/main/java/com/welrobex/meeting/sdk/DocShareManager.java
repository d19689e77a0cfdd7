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
	private int mInstance;
	public String TextName;
	private java.util.ArrayList<LineItem> mLineItemList;
	private java.util.ArrayList<SaveCanvasPath> mSaveCanvasPathList;
	private java.util.ArrayList<EraserAndMoveObj> eraserAndMoveObjs;

	private static DocShareManager mDocShareManager = null;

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
		mIsInitialized = mIsInitialized && mInstance != 0;
	}

	public void finalize() throws Throwable {
		if (mDocShareManager == this) mDocShareManager = null;
		if (mIsInitialized) {
			Destory();
			mIsInitialized = false;
		}

		super.finalize();
	}

	public native boolean Create();

	public native void Destory();

	public native int Login(int fileId, int fileIndex);

	public native int RecFileByIndex(byte[] name, int index, String path);

	public native boolean GetNextPages(int pageIndex, int viewID);

	public native boolean SendOpenServerFile(int viewID);

	public native int GetFilePages(int index);

	public native void ExitDownDoc();

	public native boolean ExitOpenDoc(int index, int dirType);

	public native boolean NewCreateDoc(int currentPageIndex, String filePath,
			int isView, int ID, int PageIndex, int dirType, byte[] fileName,
			String filePathName, int n1, int n2);

	public native boolean ReadCreateViewInfo(DocItem di, long l_viewId);

	public native void RequestRefreshFile();

	public static enum DocManagerState {
		STATE_REFRESHFILE, STATE_CREATE_VIEW, STATE_ACTIVE_VIEW, STATE_DEL_VIEW, STATE_VIEW_PAGE, STATE_LOGIN_RESULT, STATE_UPDATE_FILE_COUNT, STATE_POINT, STATE_LINE, STATE_ERASER, STATE_MOVEOBJINFO
	}

	public void updateFileCount(int count, byte[] fileName, int cmdID,
			int errorID, byte cmd) {
		synchronized (lock) {
			Bundle b = new Bundle();
			b.putInt("event",
					DocShareManager.DocManagerState.STATE_UPDATE_FILE_COUNT
							.ordinal());
			b.putInt("pages", count);
			b.putByteArray("fileId", fileName);

			for (int i = 0; i < mEventHandler.size(); i++) {
				Message m = Message.obtain();
				m.setData(b);
				mEventHandler.get(i).sendMessage(m);
			}
		}
	}

	public void getLinePointPencilovered(int isLocked, int m_iColor,
			int m_iWidth) {
		synchronized (lock) {
			if (isLocked == 1) {
				Bundle b = new Bundle();
				if (m_iColor == 0) {
					b.putInt("event",
							DocShareManager.DocManagerState.STATE_LINE.ordinal());
					b.putSerializable("mLineItemList", mLineItemList);
					b.putSerializable("mSaveCanvasPathList",
							mSaveCanvasPathList);
					b.putInt("types", 12);
				} else if (m_iColor == 1) {
					b.putInt("event",
							DocShareManager.DocManagerState.STATE_ERASER
									.ordinal());
					b.putSerializable("eraserAndMoveObjs", eraserAndMoveObjs);
				} else if (m_iColor == 2) {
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

	public void getMessageMoveObjInfo(int distenceID, int fileID, int docID,
			int top, int left, int right, int bottom) {
		synchronized (lock) {
			EraserAndMoveObj eraserAndMoveObj = new EraserAndMoveObj(distenceID, fileID, docID, top, left, right,bottom);

			if (eraserAndMoveObjs == null)
				eraserAndMoveObjs = new ArrayList<EraserAndMoveObj>();
			eraserAndMoveObjs.add(eraserAndMoveObj);
			if (eraserAndMoveObjs != null && eraserAndMoveObjs.size() > 0)
			{		
			}
		}
	}
	
	
	
	public void getMessageEraser(int distenceID, int fileID, int docID,int top, int left) {
		synchronized (lock) {
			EraserAndMoveObj eraserAndMoveObj = new EraserAndMoveObj(distenceID, fileID, docID, top, left);
			
			if (eraserAndMoveObjs == null)
				eraserAndMoveObjs = new ArrayList<EraserAndMoveObj>();
			eraserAndMoveObjs.add(eraserAndMoveObj);
			if (eraserAndMoveObjs != null && eraserAndMoveObjs.size() > 0)
			{		
			}
		}
	}
	
	
	public void getLinePointPencil(int distenceID, int fileID, int docID,
			int startx, int starty, int bLineStyle, int bLineWidth,
			int rectleft, int sizes, int types) {
		synchronized (lock) {

			LineItem lineItem = new LineItem(fileID, docID, startx, starty,
					bLineStyle, bLineWidth, rectleft, sizes, types);
			SaveCanvasPath saveCanvasPath = new SaveCanvasPath(startx, starty,
					0, 0, 1, rectleft, 0, docID, types, TextName, sizes, fileID);
			if (mSaveCanvasPathList == null)
				mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
			mSaveCanvasPathList.add(saveCanvasPath);
			if (mLineItemList == null)
				mLineItemList = new ArrayList<LineItem>();
			mLineItemList.add(lineItem);
			if (mLineItemList != null && mLineItemList.size() > 0) {
			}
		}

	}

	public void getLinePointIcon(int distenceID, int fileID, int docID,
			int startx, int starty, int nIconID, int rectleft, int width) {
		synchronized (lock) {
			LineItem lineItem = new LineItem(fileID, docID, startx, starty,
					nIconID, rectleft, width);
			SaveCanvasPath saveCanvasPath = new SaveCanvasPath(startx, starty,
					0, 0, 1, rectleft, 0, docID, width, TextName, 0, fileID);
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

	public void getLineText(int distenceID, int fileID, int Pageid,
			int linerecl, int linerecr, int rect, int recb, int bLineStyle,
			int color, int linerecleft, int types) {
		synchronized (lock) {
			LineItem lineItem = new LineItem(fileID, Pageid, TextName,
					linerecl, linerecr, rect, recb, bLineStyle, color,
					linerecleft, types);
			SaveCanvasPath saveCanvasPath = new SaveCanvasPath(linerecl,
					linerecr, rect, recb, 1, linerecleft, color, Pageid, types,
					TextName, 0, fileID);
			if (mSaveCanvasPathList == null)
				mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
			mSaveCanvasPathList.add(saveCanvasPath);
			if (mLineItemList == null)
				mLineItemList = new ArrayList<LineItem>();
			mLineItemList.add(lineItem);
		}
	}

	public void getLinePoint(int distenceID, int fileID, int docID, int startx,
			int starty, int stopx, int stopy, int bLineStyle, int bLineWidth,
			int bLineColor, int rectleft, int type) {
		synchronized (lock) {
			LineItem lineItem = new LineItem(fileID, docID, startx, starty, stopx,
					stopy, bLineStyle, bLineWidth, bLineColor, rectleft, type);
			SaveCanvasPath saveCanvasPath = new SaveCanvasPath(startx, starty,
					stopx, stopy, bLineWidth, rectleft, bLineColor, docID, type,
					"", 0, fileID);
			if (mSaveCanvasPathList == null)
				mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
			mSaveCanvasPathList.add(saveCanvasPath);
			if (mLineItemList == null)
				mLineItemList = new ArrayList<LineItem>();
			mLineItemList.add(lineItem);
		}
	}
}
