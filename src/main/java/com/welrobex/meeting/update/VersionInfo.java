package com.welrobex.meeting.update;

public class VersionInfo {
	private int mMainVersion;
	private int mSubVersion;
	private int mSmallVersion;

	public VersionInfo(String version)
	{
		if(version ==null || (version != null && version.isEmpty()))
		{
			mMainVersion = 0;
			mSubVersion = 0;
			mSmallVersion = 0;
			return;
		}
		
		int start = 0;
		int end = version.indexOf(".", start);
		if(-1 == end)
			end = version.length();
		String str = version.substring(start, end);
		
		if(str.isEmpty())
			mMainVersion = 0;
		else
			mMainVersion = Integer.valueOf(str);
		
		start = end+1;
		end = version.indexOf(".", start);
		if(-1 == end)
		{
			mSubVersion = 0;
			mSmallVersion = 0;
			return;
		}
		
		str = version.substring(start, end);
		if(str.isEmpty())
			mSubVersion = 0;
		else
			mSubVersion = Integer.valueOf(str);
		
		
		start = end+1;
		str = version.substring(start);
		
		if(str.isEmpty())
			mSmallVersion = 0;
		else
			mSmallVersion = Integer.valueOf(str);
		
	}
	
	public int getMainVersion()
	{
		return mMainVersion;
	}
	
	public int getSubVersion()
	{
		return mSubVersion;
	}
	
	public int getSmallVersion()
	{
		return mSmallVersion;
	}
	

}
