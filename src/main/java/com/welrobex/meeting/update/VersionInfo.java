package com.welrobex.meeting.update;

/**
 * Parses a dotted version string into three integers: main, sub and small. Each comes from the
 * leading digits of its part, and null, empty or missing parts become 0.
 */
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
			mMainVersion = toNumber(str);
		
		start = end+1;
		end = version.indexOf(".", start);
		if(-1 == end)
		{
			// Input with only one dot, or none, ends here: "1.5" gives 1.5.0, and "3" gives 3.0.0
			// because start then lies past the end.
			mSubVersion = start < version.length() ? toNumber(version.substring(start)) : 0;
			mSmallVersion = 0;
			return;
		}
		
		str = version.substring(start, end);
		if(str.isEmpty())
			mSubVersion = 0;
		else
			mSubVersion = toNumber(str);
		
		
		start = end+1;
		// Everything after the second dot is the small part, so "2.10.3-beta" gives 2, 10 and 3.
		str = version.substring(start);
		
		if(str.isEmpty())
			mSmallVersion = 0;
		else
			mSmallVersion = toNumber(str);
		
	}
	
	// 取开头的数字部分，如"2-beta"为2
	private static int toNumber(String str)
	{
		int end = 0;
		while(end < str.length() && Character.isDigit(str.charAt(end)))
			end++;
		// A digit run too long for an int makes Integer.valueOf throw NumberFormatException.
		return end == 0 ? 0 : Integer.valueOf(str.substring(0, end));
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
