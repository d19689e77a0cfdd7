/*
 * Downloads document pages in the background into files under DOWN_PATH, named by file id and page
 * index. insert puts the requested page and up to two pages on each side at the front of a shared
 * queue. A single worker thread, started in the constructor, takes the head of the queue, fetches
 * it through DocShareManager.RecFileByIndex and reports the result through DocDownCallback. After
 * five failed attempts in a row, a placeholder image is written in the page's place and the
 * failure callback fires. exitDownloadThread stops the worker and waits for it to end.
 */
package com.ralritia;

import android.content.Context;
import android.util.Log;

import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.DocShareManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocDownMng {
	 public static final String DOWN_PATH = "/sdcard/welrobex/datatemp/";
	 private DocDownCallback mDocDownCallback;
	 private DocServerIsNull mDocServerIsNull;
	 private DownloadThread mDownloadThread;
	 private List<DownItem> mDownList = new ArrayList<DownItem>();
	 /**
	  * Guards changes to mDownList made by insert and by the worker thread.
	  */
	 private Object mLock = new Object();
	 private Context mContext;

	 private class DownloadThread extends Thread {
		 private DocShareManager mDocShareManager;
		 /**
		  * Set by stopDownDoc so that the item being downloaded is dropped from the queue when its
		  * attempt ends.
		  */
		 private volatile boolean mExitFlag = false;
		 private volatile boolean mRunning = false;

		 /**
		  * Asks DocShareManager to abort its current transfer and marks the head item for removal;
		  * the worker clears the flag once it has acted on it.
		  */
		 public void stopDownDoc(){
			if (mDocShareManager == null){
			   mDocShareManager = DocShareManager.getInstance();
			}
			mDocShareManager.ExitDownDoc();
			mExitFlag = true;
		 }

		 /**
		  * The interrupt wakes the worker from its sleep, clearing mRunning ends the loop, and
		  * join blocks the caller until the thread has finished.
		  */
		 public void exitDownDoc(){
		    this.interrupt();
			this.stopDownDoc();
			this.mRunning = false;

		    try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 }

	     @Override
	     public void run() {
	    	 if (mDocShareManager == null){
	    		 mDocShareManager = DocShareManager.getInstance();
	    	 }
	    	 // Counts failed attempts in a row. It is reset only on success, so it is shared by
	    	 // whichever items reach the head.
	    	 int downCnt = 0;
	    	 mRunning = true;
	    	 while(mRunning){
	    		  if (mDownList.size()>0){
	    			  boolean downSuccess = false;
	    			  boolean downFail = false;

	    			  DownItem downItem = null;
					  synchronized (mLock){
						  // Reads the head without removing it. The item leaves the queue only
						  // after a success, a stop request or the fifth failure.
						  downItem = mDownList.get(0);
					  }

	    			  if (downItem != null){
	    				  String path = DOWN_PATH + downItem.mFileName + "_" + downItem.mPageIdx;
	    				  File fp = new File(path);

	    				  // A page file that is already on disk counts as downloaded, and no
	    				  // callback fires.
	    				  if (fp.exists()){
	    					  downSuccess = true;
	    				  }else{

	    					  if(downItem.mFileId[0] != 0 && downItem.mFileId != null){
	    						  int ret = mDocShareManager.RecFileByIndex(downItem.mFileId, downItem.mPageIdx, path);

		    					  if (ret >= 0){
		    						  if (mDocDownCallback != null){
		    							  mDocDownCallback.DownCallBack(downItem.mPageIdx);
		    						  }
		    						  downCnt = 0;
		    						  downSuccess = true;

		    					  }else if(ret == -2){

		    						  // A return of -2 fires the DocServerIsNull callback, and a
		    						  // fresh DocShareManager instance is fetched before the next
		    						  // attempt.
		    						  if (mDocServerIsNull != null){
		    							  mDocServerIsNull.DocServerIpIsNullCallback();
		    						  }

		    						  mDocShareManager = DocShareManager.getInstance();
		    						  downCnt++;
		    						  downFail = true;

		    					  }else{
		    						  downCnt++;
		    						  downFail = true;
		    						  try {
										// Waits 200 ms before retrying. An interrupt here is
										// ignored, and the loop then checks mRunning.
										sleep(200);
									} catch (InterruptedException e) {
									}
		    						Log.i("docdown", "down fail path = " + path);
		    					  }
	    					  }
	    					  else{
	    						  // When the first id byte is zero, no download is tried: the
	    						  // placeholder image is written to the page's path and reported
	    						  // as a success.
	    						  String savePath = DOWN_PATH + downItem.mFileName + "_" + downItem.mPageIdx;
	    						  saveFile2Sdcard(savePath);

	    						  mDocDownCallback.DownCallBack(downItem.mPageIdx);
	    						  downCnt = 0;
	    						  downSuccess = true;
	    					 }
	    				  }
	    			  }

	    			  synchronized(mLock){
	    				  if (mExitFlag || downSuccess){
	    					  // remove(Object) finds the item wherever insert has moved it, since
	    					  // new items are added ahead of it.
	    					  mDownList.remove(downItem);
	    					  mExitFlag = false;
	    				  }

	    				  if (downFail){
	    					  // For example, five failed rounds on one page with no success in
	    					  // between write the placeholder, fire DownFailBack and drop the
	    					  // item.
	    					  if (downCnt >= 5){
	    						  String savePath = DOWN_PATH + downItem.mFileName + "_" + downItem.mPageIdx;
    							  saveFile2Sdcard(savePath);
    							  mDocDownCallback.DownFailBack(downItem.mPageIdx);
    							  downCnt = 0;
	    						  mDownList.remove(downItem);
	    					  }
	    				  }
	    			 }
	    		  }else{
	    			  try {
						sleep(500);
	    			  } catch (InterruptedException e) {
	    				  // An interrupt during the idle wait ends the thread at once.
	    				  break;
					  }
	    		 }
	    	 }
	     }
	 }

	 public DocDownMng(DocDownCallback docDownCB, DocServerIsNull docServerIsNull, Context context){
		 mDocDownCallback = docDownCB;
		 mDocServerIsNull = docServerIsNull;
		 mContext = context;
		 mDownloadThread = new DownloadThread();
		 mDownloadThread.start();
	 }

	 public void exitDownloadThread(){
		 if (mDownloadThread != null){
			 mDownloadThread.exitDownDoc();
			 mDownloadThread = null;
		 }
	 }

	 /**
	  * Ignores a null or empty name, a negative page index and a page count of zero or less. For
	  * example, page 5 of 10 queues pages 5, 6, 7, 4 and 3 at indexes 0 to 4, ahead of anything
	  * queued before.
	  */
	 public void insert(String fileName, int curPageIdx, int pages, byte[] fileId){
		 if (fileName == null || fileName.isEmpty() || curPageIdx<0 || pages<=0){
			 return;
		 }
		 // Queued items and their file paths use the decimal form of the file id bytes; fileName
		 // is only checked for emptiness.
		 String fieldIdName = DocUtils.getFileName(fileId);
		 List<Integer> pageArray = getPageArray(curPageIdx, pages);
		 if (pageArray!=null){
			 synchronized (mLock){
				 // With more than one item queued, the current transfer is aborted so the new
				 // pages go next.
				 if (mDownList.size() > 1){ //当前正在下载
					 if (mDownloadThread!=null){
						 mDownloadThread.stopDownDoc();
					 }
				 }

				 int i=0;
				 Iterator<Integer> ite = pageArray.iterator();
				 while(ite.hasNext()){
					 Integer j = ite.next();
					 DownItem item = new DownItem(fieldIdName, j, fileId);
					 mDownList.add(i++, item);
				 }
			 }
		 }
	 }

	 /**
	  * For example, page 0 of 2 gives [0, 1]. The current page always comes first, then later
	  * pages, then earlier ones.
	  */
	 private List<Integer> getPageArray(int curPageIdx, int pages){
		 List<Integer> intArray = new ArrayList<Integer>();

		 int dat = curPageIdx;
		 intArray.add(dat);

		 dat = curPageIdx + 1;
		 if (dat<pages){
		     intArray.add(dat);
		 }

		 dat = curPageIdx + 2;
		 if (dat<pages){
		     intArray.add(dat);
		 }

		 dat = curPageIdx - 1;
		 if (dat>=0){
	         intArray.add(dat);
		 }

		 dat = curPageIdx - 2;
		 if (dat>=0){
	         intArray.add(dat);
		 }
		 return intArray;
	 }

	private class DownItem{
		 public String mFileName;
	  	 public int mPageIdx;
	  	 public byte[] mFileId = new byte[16];

	  	 public DownItem(String fileName, int pageIdx, byte[] fileId){
	  		mFileName = fileName;
	  		mPageIdx = pageIdx;
	  		// Copies exactly 16 bytes, so fileId must hold at least 16.
	  		System.arraycopy(fileId, 0, mFileId, 0, 16);
	  	 }
	 }

	 /**
	  * Copies the raw resource nullbg to savePath. The whole resource is read in one read, sized
	  * by available(). IO errors are printed and not passed on.
	  */
	 private void saveFile2Sdcard(String savePath){
		     InputStream in = null;
		     BufferedOutputStream output = null;
		     byte[] buffer = null;

		     try {
				in = mContext.getResources().openRawResource(R.drawable.nullbg);
				int length = in.available();
				buffer    = new byte[length];
				in.read(buffer);
				in.close();
		    } catch (IOException e) {
				e.printStackTrace();
			} finally {
				try { if (in != null) in.close(); } catch (IOException e) { }
			}

		   try {
		       output = new BufferedOutputStream(new FileOutputStream(savePath));
		       output.write(buffer);
		       output.close();
		   } catch (Exception e) {
		       e.printStackTrace();
		   } finally {
		       try { if (output != null) output.close(); } catch (IOException e) { }
		   }
	 }
}
