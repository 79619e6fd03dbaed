/*
 * Watches device tilt through an OrientationEventListener and, depending on which quarter of the
 * circle the reading falls in, either launches TestActivity as a tips screen or asks it to hide
 * with a local "HideCameraTips" broadcast. Two flags coordinate this: isFloatViewShowing records
 * that a hide broadcast is still owed, and isFloatViewShowed stays true once a launch has
 * happened, so one service instance launches the screen at most once. The service is started, not
 * bound, and stops listening in onDestroy.
 */
package com.caltenia.yingji;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.ExifInterface;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.OrientationEventListener;

public class CameraTipsService extends Service {

	private static final String TAG = "FxService";

	OrientationEventListener mScreenOrientationEventListener;

	boolean isFloatViewShowed = false;
	boolean isFloatViewShowing = false;
	AlertDialog tipsDialog;

	/**
	 * EXIF orientation matching the latest tilt reading, e.g. a reading of 200 degrees falls in
	 * 135..225 and stores ORIENTATION_ROTATE_270.
	 */
	int mScreenExifOrientation;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "oncreat");

		mScreenOrientationEventListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int orientation) {// 手机方向相对于正向的夹角，取值范围为0-359
				// Lying flat gives ORIENTATION_UNKNOWN, which keeps the last orientation.
				if (orientation == ORIENTATION_UNKNOWN) return;
				if (45 <= orientation && orientation < 135) {
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
					removeFloatView();
				} else if (135 <= orientation && orientation < 225) {
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
					showFloatView();
				} else if (225 <= orientation && orientation < 315) {
					mScreenExifOrientation = ExifInterface.ORIENTATION_NORMAL;
					removeFloatView();
				} else {
					// orientation < 45|| orientation >= 315
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
					showFloatView();
				}
				Log.e("-->scori", orientation+"");
			}
		};

		// Readings arrive only after enable; onDestroy disables it again.
		mScreenOrientationEventListener.enable();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void showFloatView() {
		// Skipped while TestActivity reports itself shown; FLAG_ACTIVITY_NEW_TASK is needed
		// because a Service context has no task of its own.
		if(!isFloatViewShowed &&!isFloatViewShowing && !TestActivity.isThisShow){
			isFloatViewShowing = true;
			isFloatViewShowed = true;
			Intent intent = new Intent(getApplicationContext(),
					TestActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	public void removeFloatView() {
		// Sends the hide broadcast only after a launch; isFloatViewShowed stays set, so later
		// tilts do not relaunch the screen.
		if (isFloatViewShowing) {
			Intent intent = new Intent("HideCameraTips");
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(intent);
			isFloatViewShowing = false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("-->onConfigChange:", newConfig+"");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		if (mScreenOrientationEventListener != null) {
			mScreenOrientationEventListener.disable();
		}
		removeFloatView();
		super.onDestroy();
	}

}
