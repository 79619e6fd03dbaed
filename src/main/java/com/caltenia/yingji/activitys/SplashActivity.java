/*
 * Shows the splash layout for 1.5 seconds. It then opens MainActivity if LoginUtil holds a valid
 * user, or LoginActivity otherwise, and finishes so that back does not return here.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;

/**
 * 启动页：显示logo，稍后进入主界面（已登录）或登录页
 */
public class SplashActivity extends Activity {

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				// Login state is read when the delay ends, not when the activity is created.
				if (LoginUtil.getInstance().isLogin().isValid()) {
					intent = new Intent(SplashActivity.this, MainActivity.class);
				} else {
					intent = new Intent(SplashActivity.this, LoginActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, 1500);
	}
}
