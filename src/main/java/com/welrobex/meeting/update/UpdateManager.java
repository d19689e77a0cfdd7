/*
 * Checks an HTTP server for a newer build of an app, then downloads and opens the APK. checkUpdate
 * starts a thread that fetches /android/<package>.xml, trying port 8880 and then port 80. That
 * thread parses the file into the shared ParseVersionXml and compares its version with the
 * installed versionName. startUpdate starts a second thread that downloads the package from the
 * same host and port into external storage and records the file path, which installApk later
 * opens. Worker threads reach the caller only by posting codes to a Handler, which forwards them
 * to the registered UpdateManagerListen. startUpdate relies on a finished check for its port and
 * address.
 */
package com.welrobex.meeting.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateManager {
	/**
	 * Message codes posted by the worker threads and dispatched in handleMessage.
	 */
	private static final int MustUpdate = 0;
	private static final int DontUpdate = 1;
	private static final int Download_Progress = 2;
	private static final int Download_Finish = 3;
	private static final int Download_Failed = 4;
	
	private boolean cancelUpdate = false;
	/**
	 * Written by the download thread and read when a progress message is handled, so the listener
	 * sees the value at handling time rather than at posting time.
	 */
	private int progress;
	/**
	 * Holds the download directory during a download, then the absolute APK path that installApk
	 * opens.
	 */
	private String mSavePath;
	private String mPackageName;
	
	private String mServerIp;
	/**
	 * Port of the last successful check, reused to build the download URL.
	 */
	private String mServerPort;
    
	
	private ParseVersionXml mNetVersion = new ParseVersionXml();

	//强制升级
	private boolean mustUpdate = false;
	
	private Context mContext;
	UpdateManagerListen listen;
	
	public UpdateManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the UpdateManager, and listener callbacks run on that thread. Each case does
	 * nothing when no listener is set.
	 */
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case MustUpdate:				//检查到有新的版本
				if(listen != null)
				{
					listen.onCheckResult(true, mNetVersion.isForce(), mNetVersion.getTips());
				}
				break;

			case DontUpdate:				//没有新版本
				if(listen != null)
				listen.onCheckResult(false, false, null);
				break;
			case Download_Progress:				//更新进度指示
				if(listen != null)
					listen.onDownloadProgress(progress);
				break;
			case Download_Finish:				//下载完成
				if(listen != null)
					listen.onDownloadResult(true);
				break;
			case Download_Failed:
				if(listen != null)
					listen.onDownloadResult(false);
				break;
			default:
				break;
			}
		}
	};
	

	public boolean isMustUpdate()
	{
		return mustUpdate;
	}
	
	//设置必须升级
	public void setMustUpdate()
	{
		mustUpdate = true;
	}
	
	public void setUpdateListen(UpdateManagerListen listen)
	{
		this.listen = listen;
	}
	
	
	/**
	 * Returns the installed versionName, or an empty string when the package is not found, which
	 * VersionInfo reads as 0.0.0.
	 */
	private String getVersionCode(Context context)
	{
		String versionCode = "";
		try {
		    versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Compares main, then sub, then small, and returns true only when the server version is
	 * strictly newer. Installed 1.2.9 against server 1.3.0 returns true at the sub step, and equal
	 * versions return false.
	 */
	private boolean canUpdate(VersionInfo sysVersion, VersionInfo netVersion)
	{
		if(netVersion.getMainVersion() > sysVersion.getMainVersion())
			return true;
		else if(netVersion.getMainVersion() < sysVersion.getMainVersion())
			return false;
		
		if(netVersion.getSubVersion() > sysVersion.getSubVersion())
			return true;
		else if(netVersion.getSubVersion() < sysVersion.getSubVersion())
			return false;
		
		if(netVersion.getSmallVersion() > sysVersion.getSmallVersion())
			return true;		

		return false;
	}
	
	//检测更新
	public void checkUpdate(String serverIp, String packageName)
	{
		mServerIp = serverIp;
		mPackageName = packageName;
		
		new checkThread().start();
	}
	
	private class checkThread extends Thread 
	{
		
		@Override
		public void run() 
		{
	    	String SysVersion = getVersionCode(mContext);
	    	// try port 8880 first, then fall back to port 80
	    	for(int i=0; i<2; i++)
	    	{
		    	try 
		    	{
		    		String address;
		    		if(i == 0)
		    		{
		    			address = String.format("http://%s:8880/android/%s.xml", mServerIp, mPackageName);
		    			mServerPort = "8880";
		    		}
		    		else
		    		{
		    			address = String.format("http://%s:80/android/%s.xml", mServerIp, mPackageName);
		    			mServerPort = "80";
		    		}
		    		
		    		URL url = new URL(address);
		        	HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        	InputStream inStream = connection.getInputStream();
		        	
		        	mNetVersion.parseXml(inStream);
		        	inStream.close();
		        	connection.disconnect();
		        	VersionInfo sysVersionInfo = new VersionInfo(SysVersion);
		        	// A null version from the descriptor becomes 0.0.0, which is never newer than
		        	// the installed version.
		        	VersionInfo netVersionInfo = new VersionInfo(mNetVersion.getVersionCode());
		            if(canUpdate(sysVersionInfo, netVersionInfo))
		            {
		            	mHandler.sendEmptyMessage(MustUpdate);
		            }
		            else
		            {
		            	mHandler.sendEmptyMessage(DontUpdate);
		            }
		            // Reached only after a fetch and parse without exception, so port 80 is not
		            // tried once port 8880 has answered.
		            return;
		    	} 
		    	catch (MalformedURLException e) 
		    	{
		    		e.printStackTrace();
		    	} 
		    	catch (IOException e) 
		    	{
					e.printStackTrace();
				}
		    	
	    	}
	    	// Reached only when both ports threw, so a connection failure is reported the same way
	    	// as no newer version.
	    	mHandler.sendEmptyMessage(DontUpdate); 
		}
	}
	
	//取消下载
	public void cancelUpdate()
	{
		// Checked by the download loop after each chunk. Once set, the loop stops and no result
		// message is sent.
		cancelUpdate = true;
	}
	
	private class downloadApkThread extends Thread 
	{
		@Override
		public void run() 
		{
			boolean mFinish = false;
			try 
			{
				// Without mounted external storage nothing is downloaded, and mFinish stays false,
				// so Download_Failed is posted unless cancelled.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
				{
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					
				
					// Uses the port and package address stored by the last check, with the address
					// placed after /android/ exactly as given.
					String address = String.format("http://%s:%s/android/%s", mServerIp, mServerPort, mNetVersion.getDownloadAddress()); 
					URL url = new URL(address);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
		
					File file = new File(mSavePath);
					if (!file.exists()) 
					{
						file.mkdir();
					}
					
					// The name is the text after the last '/'. Only when that is blank does the
					// loop scan response headers for a Content-Disposition filename, stopping at
					// the first null field value.
					String filename = address.substring(address.lastIndexOf('/')+ 1);
					if(filename ==null || "".equals(filename.trim())){//如果获取不到文件名称
					    for (int i = 0;; i++) {
					       String mine = conn.getHeaderField(i);
					       if (mine == null) 
					    	   break;
					       if("content-disposition".equals(conn.getHeaderFieldKey(i).toLowerCase())){
					           Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
					           if(m.find()) 
					        	   filename =  m.group(1);
					       }
					    }
					   
					}
					
					if(filename == null || filename.isEmpty())
					{
						filename = UUID.randomUUID()+".apk";//默认取一个文件名
					}
					File apkFile = new File(mSavePath, filename);
					mSavePath = apkFile.getAbsolutePath();
					
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;
						// Percent of the declared length: 512 of 2048 bytes gives 25. An unknown
						// length of -1 or 0 keeps the value at 0 until the end.
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						if (!cancelUpdate) 
						{
							mHandler.sendEmptyMessage(Download_Progress);
						}
						// End of stream finishes the download and posts a final 100 percent
						// message.
						if (numread <= 0)
						{
							progress = 100;
							mHandler.sendEmptyMessage(Download_Progress);
							mFinish = true;
							break;
						} 
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
				
					fos.close();
					is.close();				
				}
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}

			//未取消下载时才通知结果
			if(!cancelUpdate)
			{
				if(mFinish)
					mHandler.sendEmptyMessage(Download_Finish);
				else
					mHandler.sendEmptyMessage(Download_Failed);
			}
		}
	};
	
	
	/**
	 * Clears any earlier cancel first, because a set flag would stop the new download after its
	 * first chunk.
	 */
	public void startUpdate()
	{
		cancelUpdate = false;
		new downloadApkThread().start();
	}
	
	private String fixedAddress(String apkName){
		String address;
		if(!apkName.startsWith("http://") && !apkName.startsWith("https://")){
			URL url;
			try {
				address = String.format("http://%s:%s/android/%s", mServerIp, mServerPort, apkName);
				url = new URL(address);
				return url.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return apkName;
	}
	
	public void installApk()
	{
		File apkfile = new File(mSavePath);
		if (!apkfile.exists()) 
		{
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i); 
	}
}
