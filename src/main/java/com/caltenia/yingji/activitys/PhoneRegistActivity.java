/*
 * Verifies a phone number by text-message code, then opens a password screen. Tapping send checks
 * the number, locks the number field and requests a code. A code id in the reply enables the code
 * field and next button, and starts a 60-second countdown on the send label. Tapping next posts
 * the number, the stored code id and type, and the typed code. On success it opens PwdSetActivity
 * with the returned s_token when stype is 1, and PwdResetActivity otherwise, then finishes.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.AuthCode;
import com.caltenia.yingji.domain.PageDO;
import com.caltenia.yingji.domain.UserInfo;
import com.caltenia.yingji.utils.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yang.util.net.LoadManager;
import com.yang.util.net.OnRequestListener;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneRegistActivity extends Activity implements View.OnClickListener {

	private ImageButton mIbtn_pageback;
	private TextView mTv_pagetitle;
	private TextView mTv_phonereg_tips;
	private TextView mTv_phonereg_send;
	private TextView mTv_phonereg_sendleft;
	private EditText mEdit_phonereg_phonenum;
	private EditText mEdit_phonereg_authcode;
	private Button mBtn_phonereg_next;

	/**
	 * Holds the code id and type from the last send reply that had a non-empty codeid. The send
	 * callback is the only place that sets it, and the only place that enables the next button,
	 * whose handler reads it.
	 */
	private AuthCode mAuthCode;

	private ProgressDialog prodiag;

	/**
	 * Picks the request kind sent with the code request and the screen opened after verification;
	 * it is 1 unless the launching intent supplies another value.
	 */
	private int stype = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registbyphone);

		stype = getIntent().getIntExtra("stype", 1);

		bindViews();

		// This first countdown is never passed to timer.schedule; the send callback replaces it
		// with a fresh task before scheduling, since a TimerTask can be scheduled only once.
		task = new TimerTask() {
			long startTime = -1; // 起始时间
			@Override
			public void run() {
				// startTime is set on the first tick, not at creation, so the count starts when
				// the timer first runs the task.
				if (startTime <= 0)
					startTime = System.currentTimeMillis();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long nowTime = System.currentTimeMillis();
						if (nowTime - startTime >= 60 * 1000) {
							mTv_phonereg_send.setText("重新发送");
							mTv_phonereg_send.setEnabled(true);
							mEdit_phonereg_phonenum.setEnabled(true);
							cancel();
						} else {
							// Whole elapsed seconds are truncated, so after 12,500 ms the label
							// shows 60 - 12 = 48, "48S"; at 60,000 ms the branch above restores
							// the resend text instead.
							long sec = 60 - (nowTime - startTime) / 1000;
							mTv_phonereg_send.setText(sec + "S");
						}
					}
				});
			}
		};
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * 关联控件组件
	 */
	private void bindViews() {
		mIbtn_pageback = (ImageButton) findViewById(R.id.ibtn_pageback);
		mTv_pagetitle = (TextView) findViewById(R.id.tv_pagetitle);

		mTv_phonereg_tips = (TextView) findViewById(R.id.tv_phonereg_tips);
		mTv_phonereg_send = (TextView) findViewById(R.id.tv_phonereg_send);
		mTv_phonereg_sendleft = (TextView) findViewById(R.id.tv_phonereg_sendleft);
		mEdit_phonereg_phonenum = (EditText) findViewById(R.id.edit_phonereg_phonenum);
		mEdit_phonereg_authcode = (EditText) findViewById(R.id.edit_phonereg_authcode);
		mBtn_phonereg_next = (Button) findViewById(R.id.btn_phonereg_next);
	}

	/**
	 * One timer thread runs every countdown; onDestroy cancels it, which stops whatever task is
	 * still scheduled.
	 */
	Timer timer = new Timer();
	/**
	 * Always refers to the most recent countdown, so task.cancel() in the send callback acts on
	 * that one.
	 */
	TimerTask task;

	@Override
	public void onClick(View v) {
		// The three id checks are separate ifs, but each id matches only its own branch.
		int vid = v.getId();
		if (vid == R.id.ibtn_pageback) {// 后退
			finish();
		}

		if (vid == R.id.tv_phonereg_send) {// 发送验证码
			final String phoneNum = mEdit_phonereg_phonenum.getText().toString();
			if (!isMobileNO(phoneNum)) {
				Toast.makeText(this, "手机号码无效", Toast.LENGTH_SHORT).show();
				return;
			}
			// Both fields stay locked until the request fails or a countdown reaches 60 seconds.
			mEdit_phonereg_phonenum.setEnabled(false);
			mTv_phonereg_send.setEnabled(false);
			
			RequestParams params = new RequestParams();
			UserInfo info = LoginUtil.getInstance().isLogin();
			// The timestamp is in whole seconds since the epoch, and the same string goes into
			// both tokens and the timestamp parameter.
			String ts = System.currentTimeMillis()/1000+"";
			String token = Constant.getToken(info.getUserid()+"", ts);
			params.put("token", token);
			params.put("timestamp", ts);
			params.put("mobile", phoneNum);
			params.put("stype", stype+"");
			params.put("user_id", info.getUserid()+"");
			params.put("s_token", Constant.getRegToken(phoneNum, ts));
			LoadManager.request(Constant.send_authcodeUrl, params,
					new OnRequestListener() {
						@Override
						public void onRequestFinish(boolean ret, String data) {
							Log.i("send_authcode:"+ret+"->",data.toString());
							PageDO tempDO = JsonParser.parsePageDO(data);
							// A transport failure or a non-zero error code unlocks the fields and
							// cancels the current countdown. The code-id check below still runs on
							// the same data.
							if (!ret || tempDO.getErrorcode() != 0){
								Toast.makeText(PhoneRegistActivity.this, "发送验证码失败，请重试:"+tempDO.getMessage(), Toast.LENGTH_SHORT).show();
								mEdit_phonereg_phonenum.setEnabled(true);
								mTv_phonereg_send.setEnabled(true);
								mTv_phonereg_send.setText("重新发送");
								task.cancel();
							}
							AuthCode authCode = JsonParser.parseAuthCodeRet(data);
							if (authCode.codeid != null
									&& authCode.codeid.length() > 0) {
								mBtn_phonereg_next.setEnabled(true);
								mEdit_phonereg_authcode.setEnabled(true);
								task = new TimerTask() {
									long startTime = -1; // 起始时间
									@Override
									public void run() {
										if (startTime <= 0)
											startTime = System.currentTimeMillis();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												long nowTime = System.currentTimeMillis();
												if (nowTime - startTime >= 60 * 1000) {
													mTv_phonereg_send.setText("重新发送");
													mTv_phonereg_send.setEnabled(true);
													mEdit_phonereg_phonenum.setEnabled(true);
													cancel();
												} else {
													long sec = 60 - (nowTime - startTime) / 1000;
													mTv_phonereg_send.setText(sec + "S");
												}
											}
										});
									}
								};
								// Delay 0 and period 1000 ms make the first tick run at once,
								// setting startTime, and each later tick run one second apart.
								timer.schedule(task, 0, 1000);
								mTv_phonereg_tips.setText("您的手机号:"+phoneNum+"将会收到一条带有验证码的短信");
								mAuthCode = authCode;
							}
						}
					}, "get", false, false);
		}
		if (vid == R.id.btn_phonereg_next) {// 验证下一步
			// The dialog can't be dismissed by the user; each early return below and the verify
			// callback dismiss it.
			prodiag = new ProgressDialog(PhoneRegistActivity.this);
			prodiag.setTitle("正在验证");
			prodiag.setCanceledOnTouchOutside(false);
			prodiag.setCancelable(false);
			prodiag.show();
			
			final String phoneNum = mEdit_phonereg_phonenum.getText().toString();
			String code = mEdit_phonereg_authcode.getText().toString();
			if (!isMobileNO(phoneNum)) {
				Toast.makeText(this, "手机号码无效", Toast.LENGTH_SHORT).show();
				prodiag.dismiss();
				return;
			}
			// Codes of two characters or fewer are rejected locally, so "12" never reaches the
			// server but "123" does.
			if (code.length()<=2) {
				Toast.makeText(this, "请输入有效的验证码", Toast.LENGTH_SHORT).show();
				prodiag.dismiss();
				return;
			}
			
			RequestParams params = new RequestParams();
			UserInfo info = LoginUtil.getInstance().isLogin();
			String ts = System.currentTimeMillis()/1000+"";
			String token = Constant.getToken(info.getUserid()+"", ts);
			params.put("token", token);
			params.put("timestamp", ts);
			params.put("mobile", phoneNum);
			// mAuthCode comes from the last successful send, so the code being checked is tied to
			// that request's code id and type.
			params.put("codeid", mAuthCode.codeid);
			params.put("codetype", mAuthCode.codetype);
			params.put("code", code);
			params.put("user_id", info.getUserid()+"");

			LoadManager.request(Constant.verify_authcodeUrl, params,
					new OnRequestListener() {
						@Override
						public void onRequestFinish(boolean ret, String data) {
							Log.i("verify_authcodeUrl", "ret=" + ret);
							prodiag.dismiss();
							PageDO tempDO = JsonParser.parsePageDO(data);
							String s_token = JsonParser.parseAuthCodeVerify(data);
							if (!ret || tempDO.getErrorcode() != 0){
								Toast.makeText(PhoneRegistActivity.this, "验证码验证失败，请重试:"+tempDO.getMessage(), Toast.LENGTH_SHORT).show();
							}else{
								// Only the stype 1 path passes s_token on; the other path passes
								// just the number.
								if(stype == 1){
									Intent intent = new Intent(PhoneRegistActivity.this,PwdSetActivity.class);
									intent.putExtra("s_token", s_token);
									intent.putExtra("mobile", phoneNum);
									startActivity(intent);
								}else{
									Intent intent = new Intent(PhoneRegistActivity.this,PwdResetActivity.class);
									intent.putExtra("mobile", phoneNum);
									startActivity(intent);
								}
								// Finishing removes this screen, so going back from the password
								// screen skips it.
								finish();
							}
						}
					}, "get", false, false);
		}

	}
	/**
	 * 验证手机号码是否符合标准，是否有效
	 */
	public static boolean isMobileNO(String mobiles) {// 验证手机号
		// Login and registration accept the same numbers.
		return LoginActivity.isMobileNO(mobiles);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng resume and pause calls bracket the time the screen is visible, for analytics.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Cancelling the timer before teardown keeps countdown ticks from posting label updates
		// after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}
}
