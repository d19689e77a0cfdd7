/*
 * Classifies the device CPU by substring tests on a short text. The text is the fixed word Intel
 * when the build ABI is x86, and otherwise the start of /proc/cpuinfo. The constructor does all
 * the work once, and the getters only return what it stored.
 */
package com.welrobex.meeting.update;

import android.os.Build;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CpuInfo {
	
	private String mCpuType = null;
	private String mCpuFeatures = "";
	
	public CpuInfo() {
		String strInfo = getCpuString();
		
        // The first marker found wins, so the order of these tests matters. An empty string from a
        // failed read falls through to unknown.
        if(strInfo.contains("ARMv5"))
        {
        	mCpuType = "armv5";
        }
        else if(strInfo.contains("ARMv6"))
        {
        	mCpuType = "armv6";
        }
        else if(strInfo.contains("ARMv7"))
        {
        	mCpuType = "armv7";
        }
        else if(strInfo.contains("Intel"))
        {
        	mCpuType = "x86";
        }
        else
        {
        	mCpuType = "unknown";
        }
        
        // Feature tests are independent, and each word found is appended with a leading space.
        // Text holding neon and vfpv3 yields " neon vfpv3 vfp", because vfp also occurs inside
        // vfpv3.
        if(strInfo.contains("neon"))
        {
        	mCpuFeatures += " neon";
        }
        if(strInfo.contains("vfpv3"))
        {
        	mCpuFeatures += " vfpv3";
        }
        if(strInfo.contains("vfp"))
        {
        	mCpuFeatures += " vfp";
        }
        if(strInfo.contains("sse2"))
        {
        	mCpuFeatures += " sse2";
        }
    }
	
	public String CpuType()
	{
		return mCpuType;
	}
	
	public String CpuFeatures()
	{
		return mCpuFeatures;
	}

	private String getCpuString()
	{
		if (Build.CPU_ABI.equalsIgnoreCase("x86"))
		{
			return "Intel";
		}
		String result = "";
		RandomAccessFile reader = null;
		try
		{
			byte[] bs = new byte[1024];
			reader = new RandomAccessFile("/proc/cpuinfo", "r");
			reader.read(bs);
			String ret = new String(bs);
			// The buffer is zero-filled past the bytes read, so the text is cut at the first NUL
			// to drop that padding.
			int index = ret.indexOf(0);
			if (index != -1)
			{
				result = ret.substring(0, index);
			}
			else
			{
				result = ret;
			}
		} catch (IOException ex) {
		    ex.printStackTrace();
		} finally {
			try { if (reader != null) reader.close(); } catch (IOException ex) { }
		}
		return result;
	}
	
}
