/*
 * Serializable record of one document, used both as a library entry and as an open document
 * window. It holds the document's name, page counts, 16-byte file and root ids, view id, current
 * page, full-screen flag and a nine-float matrix. The id and matrix setters copy into the item's
 * own arrays, while the getters return those arrays directly, so callers share them. DocDataMng
 * matches items through getFileID, getViewId and getName.
 */
package com.ralritia;

import android.graphics.Matrix;

import java.io.Serializable;
import java.util.Arrays;

public class DocItem implements Serializable{
    private static final long serialVersionUID = 1L;
    
	/**
	 * DocAdapter hides the delete button for DOC_TYPE_LIB, and DocDataMng sets DOC_TYPE_OPEN when
	 * it adds an item to its open list.
	 */
	public static final int DOC_TYPE_LIB = 0;
	public static final int DOC_TYPE_OPEN = 1;
	public DocItem(){

	}
	
	/**
	 * Used by DocDataMng.addDocLib. It leaves the id arrays as initialized and starts at page 0.
	 */
	public DocItem(String name, int type, int pages, int fileIdx){
		mName = name;
		mType = type;
		mTotalPage = pages;
		mFileIdx = fileIdx;
		mCurPage = 0;
	}
	/**
	 * Starts at the given page and copies 16 bytes of szFileID, which must hold at least 16. mType
	 * stays 0, the library value.
	 */
	public DocItem(String name,int pages, long wFileId,byte[] szFileID,long lPwd ,int page){
		mName = name;
		mTotalPage = pages;
		mCurPage = page;
		System.arraycopy(szFileID, 0, this.szFileID, 0, 16);
		dwFilePwd = lPwd ;
	}
	
	private String mName;
	/**
	 * Copies the first 16 bytes of both id arrays into the item's own arrays, so later changes to
	 * the caller's arrays do not reach the item. Starts on page 0 with view id 0.
	 */
	public  DocItem(String name, int fileIdx, byte[] szFileID, int  bDirType, int mTotalPage, int  wRealFileCount, byte[] szRootID,
		int  bCmpFlag, int  wPicWidth, int  wPicHeight, long dwFilePwd, long wUserID,String serIp){
	   	    mName = name;
	   	    mFileIdx = fileIdx;
	   	    mCurPage = 0;
	   	    mViewId = 0;
	   	    System.arraycopy(szFileID, 0, this.szFileID, 0, 16);
	   	    this.bDirType = bDirType;
	   	    this.mTotalPage = mTotalPage;
	   	    this.wRealFileCount = wRealFileCount;
	   	    this.szRootID = new byte[16];
	   	    System.arraycopy(szRootID, 0, this.szRootID, 0, 16);
	   	    this.bCmpFlag = bCmpFlag;
	   	    this.wPicWidth = wPicWidth;
	   	    this.wPicHeight = wPicHeight;
	   	    this.dwFilePwd = dwFilePwd;
	   	    this.wUserID = wUserID;
	   	    this.serIp = serIp;
	   } 
	

	    public String getSerIp() {
	        return serIp;
	    }

	    public void setSerIp(String serIp) {
	        this.serIp = serIp;
	    }

	    private String serIp;
	 
	    private int mType; //文档库文档还是打开文档 0-文档库中的文档 1-已打开的文档
	    private int mViewId; //文档窗口ID
	    private int mFileIdx;  //文档ID、索引
	    private int mCurPage;  //当前页码
	    /**
	     * Field initializers run before any constructor body, so these arrays exist when the
	     * constructors above copy into them, even though they are declared later.
	     */
	    private byte[] szFileID = new byte[16]; //文档ID、索引
	    private int  bDirType;//文档类型
	    private int  mTotalPage;//总页数 
	    private int  wRealFileCount; 
	    private byte[] szRootID = new byte[16]; 
	    private int  bCmpFlag; 
	    private int  wPicWidth; 
	    private int  wPicHeight; 
	    private long dwFilePwd; 
	    private long wUserID; 
	    private boolean mIsFullScreen = false; 
	    
	    /**
	     * Nine values, set through setMatrix and zeroed by cleanMatrix; DocDataMng reaches them by
	     * view id.
	     */
	    private float[] mMatrix = new float[9];
	    
	    /**
	     * Kept apart from mMatrix; nothing here keeps the two in step.
	     */
	    private Matrix myMatrix;
	   
	    public int getViewId() {
			return mViewId;
		}

		public int getCurPage() {
			return mCurPage;
		}

		public int getFileIdx() {
			return mFileIdx;
		}

		/**
		 * Returns the same field as getTotalPage; setPages and setTotalPage likewise write that
		 * one field.
		 */
		public int getPages() {
			return mTotalPage; 
		}

		public String getName() {
			return mName;
		}

		public int getType() {
			return mType;
		}
		
		public void setViewId(int viewId) {
			mViewId = viewId;
		}
		
		public void setCurPage(int curPage) {
			mCurPage = curPage;
		}

		public void setFileIdx(int fileIdx) {
			mFileIdx = fileIdx;
		}

		public void setPages(int pages) {
			mTotalPage = pages;
		}

		public void setName(String name) {
			mName = name;
		}

		public void setType(int type) {
			mType = type;
		}
		
		/**
		 * Returns the internal array, so writing to it changes this item's id.
		 */
		public byte[] getFileID() {
			return szFileID;
		}

		/**
		 * Copies the argument's length into the 16-byte array. A shorter id overwrites only the
		 * leading bytes, and a longer one throws ArrayIndexOutOfBoundsException.
		 */
		public void setFileID(byte[] szFileID) {
			System.arraycopy(szFileID, 0, this.szFileID, 0, szFileID.length);
		}
		
	public int getDirType() {
			return bDirType;
		}

		public void setDirType(int bDirType) {
			this.bDirType = bDirType;
		}

		public int getTotalPage() {
			return mTotalPage;
		}

		public void setTotalPage(int mTotalPage) {
			this.mTotalPage = mTotalPage;
		}

		public int getRealFileCount() {
			return wRealFileCount;
		}

		public void setRealFileCount(int wRealFileCount) {
			this.wRealFileCount = wRealFileCount;
		}

		public byte[] getRootID() {
			return szRootID;
		}

		/**
		 * Same copy rule as setFileID.
		 */
		public void setRootID(byte[] szRootID) {
			System.arraycopy(szRootID, 0, this.szRootID, 0, szRootID.length);
		}

		public int getCmpFlag() {
			return bCmpFlag;
		}

		public void setCmpFlag(int bCmpFlag) {
			this.bCmpFlag = bCmpFlag;
		}

		public int getPicWidth() {
			return wPicWidth;
		}

		public void setPicWidth(int wPicWidth) {
			this.wPicWidth = wPicWidth;
		}

		public int getPicHeight() {
			return wPicHeight;
		}

		public void setPicHeight(int wPicHeight) {
			this.wPicHeight = wPicHeight;
		}

		public long getFilePwd() {
			return dwFilePwd;
		}

		public void setFilePwd(long dwFilePwd) {
			this.dwFilePwd = dwFilePwd;
		}

		public long getUserID() {
			return wUserID;
		}

		public void setUserID(long wUserID) {
			this.wUserID = wUserID;
		}
	
	/**
	 * Copies matrix.length values, so at most 9 are accepted; a shorter array overwrites only the
	 * leading entries.
	 */
	public void setMatrix(float[] matrix){
		System.arraycopy(matrix, 0, mMatrix, 0, matrix.length);
		return;
	}
	
	public float[] getMatrix(){
		return mMatrix;
	}
	
	/**
	 * Zeroes all nine values in place and keeps the same array.
	 */
	public void cleanMatrix(){
		Arrays.fill(mMatrix, 0);
	}

	public void setScreenFlag(boolean isFullScreen){
		mIsFullScreen = isFullScreen;
	}
	
	public boolean getScreenFlag(){
		return mIsFullScreen;
	}

	/**
	 * Prints arrays by content through Arrays.toString; serIp and myMatrix are left out.
	 */
	@Override
	public String toString() {
	    return "DocItem [mName=" + mName + ", mType=" + mType + ", mFileIdx="
	        + mFileIdx + ", mCurPage=" + mCurPage + ", mViewId=" + mViewId
	        + ", szFileID=" + Arrays.toString(szFileID) + ", bDirType="
	        + bDirType + ", mTotalPage=" + mTotalPage + ", wRealFileCount="
	        + wRealFileCount + ", szRootID=" + Arrays.toString(szRootID)
	        + ", bCmpFlag=" + bCmpFlag + ", wPicWidth=" + wPicWidth
	        + ", wPicHeight=" + wPicHeight + ", dwFilePwd=" + dwFilePwd
	        + ", wUserID=" + wUserID + ", mIsFullScreen=" + mIsFullScreen
	        + ", mMatrix=" + Arrays.toString(mMatrix) + "]";
	}

	public Matrix getMyMatrix() {
		return myMatrix;
	}

	public void setMyMatrix(Matrix myMatrix) {
		this.myMatrix = myMatrix;
	}




}
