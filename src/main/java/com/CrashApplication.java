/*
 * Application subclass that registers the crash handler when the app starts. It also keeps two
 * app-wide values, a login IP string and an update flag, which other code reads and writes through
 * plain setters and getters.
 */
package com;

import android.app.Application;

import com.util.crash.CrashHandler;

public class CrashApplication extends Application {
	/*全局变量*/
	private String mLoginIp = "";//IP
	private boolean mIsUpdated = false;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext(), "welrobex");
	}

    public void setLoginIp(String ip){
		mLoginIp = ip;
	}
	
	public String getLoginIp(){
		return mLoginIp;
	}
	
	public void setUpdateFlag(boolean flag){
		this.mIsUpdated = flag;
	}
	
	public boolean getUpdateFlag(){
		return this.mIsUpdated;
	}
	
}
