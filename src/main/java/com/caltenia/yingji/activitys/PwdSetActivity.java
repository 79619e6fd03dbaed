/*
 * Final step of registration. It takes the s_token and mobile passed in, checks that the new
 * password has at least six characters, and posts them to submitUrl with the user_id, token and
 * timestamp fields. On success it opens LoginActivity with the phone and password filled in and
 * finishes; otherwise it shows failText plus the server message. PwdResetActivity changes only
 * submitUrl, failText and the labels, after this onCreate has run.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caltenia.yingji.Constant;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.PageDO;
import com.caltenia.yingji.domain.UserInfo;
import com.caltenia.yingji.utils.JsonParser;
import com.loopj.android.http.RequestParams;
import com.yang.util.DialogUtil;
import com.yang.util.net.LoadManager;
import com.yang.util.net.OnRequestListener;

/**
 * 注册：设置密码（找回密码的 PwdResetActivity 沿用此流程）
 */
public class PwdSetActivity extends Activity implements View.OnClickListener {

	private EditText mEdit_pwdset_pwd;

	private String s_token;
	/** 提交地址与失败提示，找回密码时另设 **/
	protected String submitUrl = Constant.regUrl;
	protected String failText = "注册失败:";
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwdset);
		s_token = getIntent().getStringExtra("s_token");
		mobile = getIntent().getStringExtra("mobile");
		mEdit_pwdset_pwd = (EditText) findViewById(R.id.edit_pwdset_pwd);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.ibtn_pageback) {
			finish();
		}
		if (vid == R.id.btn_pwdset_next) {
			final String pwd = mEdit_pwdset_pwd.getText().toString();
			// The length is checked untrimmed, so "12345" is rejected and "123456" accepted.
			if (pwd.length() < 6) {
				Toast.makeText(this, "密码最少6位哦", Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams params = new RequestParams();
			// user_id and the token come from the current LoginUtil state and are signed with ts.
			UserInfo info = LoginUtil.getInstance().isLogin();
			String ts = System.currentTimeMillis()/1000+"";
			String token = Constant.getToken(info.getUserid()+"", ts);
			params.put("token", token);
			params.put("timestamp", ts);
			params.put("mobile", mobile);
			params.put("pwd", pwd);
			params.put("s_token", s_token);
			params.put("user_id", info.getUserid()+"");
			DialogUtil.showIndeterminateDialog(this, "正在提交");
			LoadManager.request(submitUrl, params,
					new OnRequestListener() {
						@Override
						public void onRequestFinish(boolean ret, String data) {
							// The log tag includes submitUrl, which tells registration and reset
							// apart.
							Log.i(submitUrl + ":" + ret + "->", data + "");
							// Hidden before the outcome is checked, so both paths leave the dialog
							// closed.
							DialogUtil.hideDialog(PwdSetActivity.this);
							PageDO tempDO = JsonParser.parsePageDO(data);
							if (ret && tempDO.getErrorcode() == 0) {
								Intent intent = new Intent(PwdSetActivity.this, LoginActivity.class);
								// LoginActivity receives the phone and password as the "phone" and
								// "pwd" extras.
								intent.putExtra("phone", mobile);
								intent.putExtra("pwd", pwd);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(PwdSetActivity.this, failText + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}, "post", false, false);
		}
	}
}
