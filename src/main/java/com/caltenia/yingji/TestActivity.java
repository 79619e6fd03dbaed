/*
 * Shows the camera-orientation tips layout, marks isThisShow while the activity exists, and closes
 * itself when a local HideCameraTips broadcast arrives.
 */
package com.caltenia.yingji;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class TestActivity extends Activity{
	/**
	 * Static flag set in onCreate and cleared in onDestroy, so other code can tell whether the
	 * tips are open.
	 */
	public static boolean isThisShow=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips_camera_orientation);
		hideReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		isThisShow=true;
	}
	@Override
	protected void onDestroy() {
		isThisShow=false;
		super.onDestroy();
	}
	BroadcastReceiver hideReceiver;
	/**
	 * The receiver is registered only between onResume and onPause, so a broadcast sent while
	 * paused does not close the activity.
	 */
	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(hideReceiver);
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(hideReceiver, new IntentFilter("HideCameraTips"));
	}
}
