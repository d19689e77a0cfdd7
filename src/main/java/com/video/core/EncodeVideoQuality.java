/*
 * Decides when video encoding falls from the high mode to the main mode, and persists that choice
 * under the "264quality" preference so it survives restarts. needCheckQuality feeds a ten-slot
 * ring buffer; switchQuality only posts message 1000 to the supplied Handler.
 */
package com.video.core;

import android.content.SharedPreferences;
import android.os.Handler;

public class EncodeVideoQuality 
{
	private static final int QUALITY_HIGH = 0;					///< 高清
	private static final int QUALITY_MAIN = 1;					///< 主流
	
	private SharedPreferences mSharedPreferences = null;		///< 共享数据实例
	private int mCurQuality = QUALITY_HIGH;						///< 当前质量模式
	private int MAX_CHECK_LEN = 10;								///< 最大存储个数
	private byte[] mData = null; 								///< 缓存数据
	private int mCurDataIdx;									///< 当前缓存数据下标
	private Handler mHandler;									///< 消息机制
	
	public EncodeVideoQuality( SharedPreferences preference, Handler hand )
	{
		mSharedPreferences = preference;
		mCurQuality = mSharedPreferences.getInt("264quality", QUALITY_HIGH);
		mCurDataIdx = 0;
		mData = new byte[MAX_CHECK_LEN];
		for (int i=0; i<MAX_CHECK_LEN; ++i) {
			mData[i] = (byte)0;
		}
		mHandler = hand;
	}

	/**
	 * 获得当前质量模式
	 * @return
	 */
	public int getQuality()
	{
		return mCurQuality;
	}
	
	/**
	 * 是否需要质量模式的检测
	 * @param needCheckCnt
	 * @return
	 */
	public boolean needCheckQuality( byte needCheckCnt ) 
	{
		boolean check = true;
		if( mCurQuality == QUALITY_MAIN )
			return !check;
		
		// Ring buffer: after slot 9 the index wraps to 0, so only the last ten counts are kept.
		mData[mCurDataIdx++] = needCheckCnt;
		mCurDataIdx %= MAX_CHECK_LEN;
		// check flips to false at the first zero slot. Slots start at zero, so true needs at least
		// ten calls whose latest ten values are all nonzero.
		for( int i = 0; i < MAX_CHECK_LEN; ++i )
		{
			if( mData[i] == (byte)0 )
			{
				check = !check;
				break;
			}
		}
		if( check )
		{
			SharedPreferences.Editor ed = mSharedPreferences.edit();
			ed.putInt("264quality", QUALITY_MAIN);
			ed.commit();
			mCurQuality = QUALITY_MAIN;
		}
		return check;
	}
	
	/**
	 * 设置质量模式
	 */
	public void switchQuality()
	{
		//switch quality
		mHandler.obtainMessage(1000).sendToTarget();
	}
}
