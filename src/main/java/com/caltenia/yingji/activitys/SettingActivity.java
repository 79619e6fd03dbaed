/*
 * Settings screen with back and logout. Logout clears the session in LoginUtil and opens
 * LoginActivity as the root of a new task.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;

/**
 * 设置
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.ibtn_pageback) {
			finish();
		}
		if (vid == R.id.btn_setting_logout) {// 退出登录
			LoginUtil.getInstance().logOut();
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TASK with NEW_TASK discards every activity in the task, so pressing back on
			// the login page cannot return to signed-in screens.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
}
