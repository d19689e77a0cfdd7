/*
 * Process-wide store of two DocItem lists: the document library and the documents that are
 * currently open. Items are matched by exact name, by view id, or by comparing their file ids byte
 * by byte. Each lookup returns the first match, and each removal removes only the first match.
 * addDocOpen, addPhoneDocOpen, removeDocOpen and removeDocOpenByViewId are synchronized on the
 * singleton; the other methods are not. The matrix methods look up an open item by view id and act
 * on the matrix it stores.
 */
package com.ralritia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocDataMng {
	private List<DocItem> mDocOpenList;
	private List<DocItem> mDocLibList;
	
	private static DocDataMng mInstance = null; // the instance of this object
	/**
	 * Set by removePhoneItemInOpenDoc and read back through getViewId.
	 */
	private int viewID; //当前得到的ViewId
	
	public static synchronized DocDataMng getInstance(){
		if (mInstance==null){
			mInstance=new DocDataMng();
		}
		return mInstance;
	}
	
	private DocDataMng(){
		mDocOpenList = new ArrayList<DocItem>();
	    mDocLibList = new ArrayList<DocItem>();
	}
	
	/**
	 * name and pages are parallel arrays, and pages must be at least as long as name. Each item's
	 * file index is its array position, so names {a, b} get indexes 0 and 1. Existing entries are
	 * kept, so a repeated call appends the items again.
	 */
	public void addDocLib(String[] name, int[] pages){
		for (int i=0; i< name.length; i++){
			DocItem docItem = new DocItem(name[i], DocItem.DOC_TYPE_LIB, pages[i], i);
			mDocLibList.add(docItem);
		}
	}
	
	public void clearDocLib(){
		mDocLibList.clear();
	}
	
	public void clearOpenDocLib(){
		mDocOpenList.clear();
	}
	
	public List<DocItem> getDocLib(){
		return mDocLibList;
	}
	
	public DocItem findItemInDocLib(String docName){
		DocItem item = null;
		Iterator<DocItem> iterator = mDocLibList.iterator();
		while(iterator.hasNext()){
		    item=iterator.next();
		    // compareTo returning 0 means an exact, case-sensitive name match.
		    if (item.getName().compareTo(docName) == 0){
		    	return item;
		    }
		}
		return null;
	}
	
	/**
	 * Returns true when the item was added. An item with a null or empty name is removed from the
	 * open list instead, and the method returns false; a null item also gives false.
	 */
	public synchronized boolean addDocOpen(DocItem docItem){
		if(docItem !=null){
			byte[] fileId = docItem.getFileID();
			int viewId = docItem.getViewId();
			String docName = docItem.getName();
			
			if(docName!=null && !docName.isEmpty()){
				//若mDocOpenList中已有fileId与viewId都相同的项，先移除再添加
				removeItemInOpenDoc(fileId, viewId, docName);  			
				docItem.setType(DocItem.DOC_TYPE_OPEN);
				mDocOpenList.add(docItem);
				return true;
			} else {
				mDocOpenList.remove(docItem);
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Compares every byte of each item's file id against fileId, so fileId must be at least that
	 * long (16 bytes for ids set through DocItem). The method returns right after the removal, so
	 * the iterator is not advanced past the change.
	 */
	public void removeItemInOpenDoc(byte[] fileId, int viewId, String docName) {
		boolean equal;
		Iterator<DocItem> iterator = mDocOpenList.iterator();
		while(iterator.hasNext()){
			DocItem item = iterator.next();
			equal = true;
	        byte[] srcId = item.getFileID();
	        int getViewid = item.getViewId();
	        for (int i=0; i<srcId.length; i++){
	        	if (srcId[i] != fileId[i]){
	        		equal = false;
	        		break;
	        	}
	        }
	        if (equal && getViewid==viewId){
	        	mDocOpenList.remove(item);
	        	return;
	        }
	    }
	}
	
	/**
	 * Unlike addDocOpen, this does not look for an existing entry, so repeated calls add repeated
	 * entries.
	 */
	public synchronized boolean addPhoneDocOpen(DocItem docItem,int viewID){
		if(docItem == null){
			return false;
		}
		docItem.setViewId(viewID);
		docItem.setType(DocItem.DOC_TYPE_OPEN);
		mDocOpenList.add(docItem);
		return true;
	}
	
	 /**
	  * 查看文件是否已打开，并记录找到的项的viewId
	  * @param fileId
	  * @return boolean 是否已打开
	  */
	public boolean removePhoneItemInOpenDoc(byte[] fileId) {
		boolean equal;
		Iterator<DocItem> iterator = mDocOpenList.iterator();
		while(iterator.hasNext()){
			DocItem item = iterator.next();
			equal = true;
	        byte[] srcId = item.getFileID();
	        // viewID is overwritten for each item visited, so after a true result getViewId gives
	        // the matching item's view id. The open list itself is not changed here.
	        viewID = item.getViewId();
	        for (int i=0; i<srcId.length; i++){
	        	if (srcId[i] != fileId[i]){
	        		equal = false;
	        		break;
	        	}
	        }
	        if (equal){
	        	return true;
	        }
	    }
		return false;
	}
	
	public int getViewId(){
		return viewID;
	}
	
	public synchronized void removeDocOpen(String docName){
		Iterator<DocItem> iterator = mDocOpenList.iterator();
		while(iterator.hasNext()){
			DocItem item = iterator.next();
		    if (item.getName().compareTo(docName) == 0){
		    	mDocOpenList.remove(item);
		        return;
		    }
		}
	}
	
	public synchronized void removeDocOpenByViewId(int viewId){
		Iterator<DocItem> iterator = mDocOpenList.iterator();
		while(iterator.hasNext()){
			DocItem item = iterator.next();
			if (viewId == item.getViewId()){
				mDocOpenList.remove(item);
				return;
			}
		}
	}
	
	public DocItem findItemInDocOpen(String docName){
		Iterator<DocItem> iterator = mDocOpenList.iterator();
		while(iterator.hasNext()){
			DocItem item = iterator.next();
			if (item.getName().compareTo(docName) == 0){
				return item;
			}
		}
		return null;
	}
	
	public DocItem findItemInDocOpenByViewId(int viewId){
		Iterator<DocItem> iterator = mDocOpenList.iterator();
		while(iterator.hasNext()){
			DocItem item = iterator.next();
			if (viewId == item.getViewId()){
				return item;
			}
		}
		return null;
	}
	
	public List<DocItem> getDocOpen(){
		
		return mDocOpenList;
	}
	
	public int getDocOpenCount(){
		if (mDocOpenList == null){
			return 0;
		}
		return mDocOpenList.size();
	}
	
	/**
	 * Sets the page count only on the first open item whose file id matches; later items with the
	 * same id keep their old count.
	 */
	public void updateFileCnt(byte[] fileId, int pages){
		boolean equal;
		Iterator<DocItem> iterator = mDocOpenList.iterator();
		while(iterator.hasNext()){
			DocItem item = iterator.next();
			equal = true;
	        byte[] srcId = item.getFileID();
	        for (int i=0; i<srcId.length; i++){
	        	if (srcId[i] != fileId[i]){
	        		equal = false;
	        		break;
	        	}
	        }
	        if (equal){
	        	item.setPages(pages);
	        	return;
	        }
	    }
	}
	
	/**
	 * Returns the position in the open list of the first item with exactly that name, such as 0
	 * for the first entry, or -1 when no item matches.
	 */
	public int getFileIdx(String docName){
		int idx =0;
		Iterator<DocItem> iterator = mDocOpenList.iterator();
		while(iterator.hasNext()){
			DocItem item = iterator.next();
			if (item.getName().compareTo(docName) == 0){
				return idx;
			}
			idx++;
		}
		return -1;
	}
	
	public void setMatrix(int viewId, float[] matrix){
		DocItem docItem = findItemInDocOpenByViewId(viewId);
		if (docItem!= null){
			docItem.setMatrix(matrix);
		}
	}
	
	/**
	 * Returns the item's own array, not a copy, so writing to it changes the stored matrix.
	 * Returns null when no open item has that view id.
	 */
	public float[] getMatrix(int viewId){
		DocItem docItem = findItemInDocOpenByViewId(viewId);
		if (docItem!= null){
			return docItem.getMatrix();
		}
		return null;
	}
	
	public void cleanMatrix(int viewId){
		DocItem docItem = findItemInDocOpenByViewId(viewId);
		if (docItem!= null){
			docItem.cleanMatrix();
		}
	}
}
