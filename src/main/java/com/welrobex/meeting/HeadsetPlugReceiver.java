/*
 * Reports headset plug and unplug broadcasts to MainActivity, passing true for any state other
 * than 0.
 */
package com.welrobex.meeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

@SuppressLint("Instantiatable")
public class HeadsetPlugReceiver extends BroadcastReceiver {
	private static final String TAG = "HeadsetPlugReceiver";

	MainActivity mParent;/* Parent Context */
	HeadsetPlugReceiver(MainActivity parent)
	{
        mParent = parent;        
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without a "state" extra is ignored.
		if(intent.hasExtra("state"))
		{
			int state = intent.getIntExtra("state", 0);
			Log.i(TAG, "head flag = " + state);
			mParent.OnHeadSet(state != 0);
		}
		
	}
	
	

}
