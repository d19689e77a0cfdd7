/*
 * Native-backed media-share receiver with the same create-and-check pattern as the other managers.
 * It is initialized only when Create returns true and mInstance is nonzero, and only then does
 * finalize call Close and then Destory.
 */
package com.welrobex.meeting.sdk;

public class MediaShareManager 
{
	private boolean mIsInitialized;
	private int mInstance;
	
	public MediaShareManager()
	{
		mIsInitialized = false;
		mInstance = 0;
		
		mIsInitialized = Create();
		mIsInitialized = mIsInitialized && mInstance != 0;
	}
	
	public void finalize() throws Throwable 
	{
		if (mIsInitialized)
		{
			Close();
			Destory();
			mIsInitialized = false;
		}

		super.finalize();
	}
	
	public native void Destory();
	public native boolean Create();
	
	public native void Login(int confHandle, int renderHandle);
	public native void Close();
	
	public native void StartRecv(short wSvrUserID, int wMediaID);
	public native void StopRecv();
	
	public native int GetRender();	
}
