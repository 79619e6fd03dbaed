/*
 * Runs the login screen: phone-and-password login, Sina Weibo and WeChat authorization through the
 * Umeng social SDK, plus links to registration, password reset and guest browsing. onCreate binds
 * the views, registers the two platforms with the shared UMSocialService, and signs in at once if
 * the launching Intent carries both a phone and a password. Every successful path, including guest
 * browsing, ends in jumpToMainActivity, which replaces this task with MainActivity. Third-party
 * logins run in three callback steps: OAuth, a profile fetch, then LoginUtil.LoginByOtherPlatform
 * with an Other_UserInfo built from that profile.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.yingji.Constant;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.Other_UserInfo;
import com.caltenia.yingji.domain.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles its own clicks through onClick. Which widget fired is told apart only by its view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	/** 微信登录* */
	private Button mBtn_login_bywx;
	/**  新浪微博登录**/
	private Button mBtn_login_bysina;
	/** 手机号码**/
	private EditText mEdit_login_phonenum;
	/** 密码**/
	private EditText mEdit_login_pwd;
	/** 忘记密码**/
	private TextView mTv_login_forgotpwd;
	/** 登录**/
	private Button mBtn_login_login;
	/** 注册**/
	private TextView mTv_login_reg;
	/** 随便看看**/
	private TextView mTv_login_guest;
	/** 友盟相关**/
	UMSocialService mUMSocialService;
	
	/**
	 * Filled from the "phone" and "pwd" Intent extras in onCreate. Auto-login runs only when both
	 * are non-null.
	 */
	String phoneNum,autoPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		//透明状态栏和导航栏
		if (Build.VERSION.SDK_INT >= 19) {
			// Status and navigation bars are made translucent only on API 19 and above, where
			// these window flags are available.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);}
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		
		// A missing extra leaves its field null, which skips auto-login below.
		if(getIntent()!=null) {
			phoneNum=getIntent().getStringExtra("phone");
			autoPwd=getIntent().getStringExtra("pwd");
		}
		// Runs before the views are bound and before any LoginUtil call in this method.
		Constant.init(this);

		// find all  elements
		bindViews();
		// set all elements
		bindDatas();
		
		// 带有手机号和密码时自动登录
		if(phoneNum!=null&&autoPwd!=null) {
			// Only success matters here: the activity moves on to the main screen. On failure
			// nothing happens and the login form stays visible.
			LoginUtil.getInstance().Login(this, phoneNum, autoPwd, new LoginUtil.LoginListener() {

				@Override
				public void onLoginResult(boolean isSuccess,UserInfo userinfo) {
					if(isSuccess) {

						jumpToMainActivity();					
					}			
				}
			});
		}
		
		//启动友盟推送
		PushAgent.getInstance(this).onAppStart();		  
	}


	/**set all elements*/
	private void bindDatas() {
		// 配置Umeng信息
		mUMSocialService = UMServiceFactory.getUMSocialService("com.umeng.login");
		// 授权使用到的参数
		// 获取相应平台的appId,appSecret,依次是(微信id,wxappsecret)
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		// Registers the WeChat handler with the social SDK so that doauthVerify with
		// SHARE_MEDIA.WEIXIN has a handler to use.
		wxHandler.addToSocialSDK();

		// 添加新浪SSO授权
		//配置
		mUMSocialService.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/**find all  elements*/
	private void bindViews() {
		// 微信登录
		mBtn_login_bywx = (Button) findViewById(R.id.btn_login_bywx);
		// 微博登录
		mBtn_login_bysina = (Button) findViewById(R.id.btn_login_bysina);
		//手机号码
		mEdit_login_phonenum=(EditText) findViewById(R.id.edit_login_phonenum);
		//密码
		mEdit_login_pwd=(EditText) findViewById(R.id.edit_login_pwd);
		//忘记密码
		mTv_login_forgotpwd=(TextView) findViewById(R.id.tv_login_forgotpwd);
		//登录
		mBtn_login_login=(Button) findViewById(R.id.btn_login_login);
		//注册
		mTv_login_reg=(TextView) findViewById(R.id.tv_login_reg);
		//随便看看
		mTv_login_guest=(TextView) findViewById(R.id.tv_login_guest);
	}

	@Override
	public void onClick(View v) {
		// The branches are independent ifs, but each compares against a different id, so at most
		// one of them runs per click.
		int vid = v.getId();
		// 微博授权
		if (vid == R.id.btn_login_bysina) {
			loginBySina();
		}
		// 微信授权
		if (vid == R.id.btn_login_bywx) {
			loginByWX();
		}
		// 登录
		if (vid == R.id.btn_login_login) {
			String pwd=mEdit_login_pwd.getText().toString();
			String phone=mEdit_login_phonenum.getText().toString();
			
			// The phone is checked before the password, so when both are bad only the phone
			// message shows. For example, "1234" fails the pattern and the method returns before
			// the password is read.
			if(!(phone!=null&&isMobileNO(phone))) {
				Toast.makeText(this, "\u8bf7\u8f93\u5165\u6709\u6548\u7684\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			// A password needs at least 6 characters: "abc12" is rejected, "abc123" passes.
			if(!(pwd!=null&&pwd.length()>=6)) {
				Toast.makeText(this, "\u5bc6\u7801\u6700\u5c116\u4f4d\u54e6", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			// Uses the same result handling as auto-login. On success the main screen opens; on
			// failure the form stays.
			LoginUtil.getInstance().Login(this, phone, pwd,
					new LoginUtil.LoginListener() {

				@Override
				public void onLoginResult(boolean isSuccess,
						UserInfo userinfo) {
					if(isSuccess) {

						jumpToMainActivity();					
					}
				}
			});											
		}
		// 忘记密码
		if (vid == R.id.tv_login_forgotpwd) {
			//重置密码
			Intent i=new Intent(this,PhoneRegistActivity.class);
			// Reset-password mode of PhoneRegistActivity, chosen with stype 2; registration below
			// uses stype 1.
			i.putExtra("stype", 2);
			startActivity(i);
		}
		//随便看看
		if (vid == R.id.tv_login_guest) {
			// 跳转到应用主界面
			jumpToMainActivity();
		}
		// 注册
		if (vid == R.id.tv_login_reg) {
			//注册
			Intent i=new Intent(this,PhoneRegistActivity.class);
			i.putExtra("stype", 1);
			startActivity(i);
		}
	}


	private void loginBySina() {
		mUMSocialService.doOauthVerify(this,
				SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e,
					SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// A null Bundle is treated like a missing uid, so both fall through to the failure
				// toast.
				String uid = value != null ? value.getString("uid") : null;
				// 如果uid不为空，表示已经授权,拿着uid可以获取授权信息了
				if (!TextUtils.isEmpty(uid)) {
					// uid不为空，获取授权信息
					Toast.makeText(LoginActivity.this, "\u6388\u6743\u6210\u529f.",
							Toast.LENGTH_SHORT).show();
					// 获取用户信息
					mUMSocialService.getPlatformInfo(LoginActivity.this,
							SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {
							Toast.makeText(LoginActivity.this,
									"\u83b7\u53d6\u5e73\u53f0\u6570\u636e\u5f00\u59cb...",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(int status,
								Map<String, Object> info) {
							// The profile is used only when the status is 200 and a map came back.
							// Otherwise only the status is logged and no login happens.
							if (status == 200
									&& info != null) {
								StringBuilder sb = new StringBuilder();
								Set<String> keys = info
										.keySet();
								for (String key : keys) {
									sb.append(key
											+ "="
											+ info.get(key)
											.toString()
											+ "\r\n");
								}
								Log.d("TestData", sb.toString());
								//封装第三方用户信息
								Other_UserInfo uinfo=new Other_UserInfo();
								// Marks the source platform for LoginByOtherPlatform: "0" for Sina
								// here, "1" for WeChat below.
								uinfo.from="0";
								uinfo.uid=info.get("uid").toString();
								// Gender 1 maps to "m" and any other value to "f". A profile
								// reporting 0 therefore becomes "f".
								uinfo.gender=((Integer)info.get("gender")==1)?"m":"f";
								uinfo.user_image_url=(String)info.get("profile_image_url");
								uinfo.user_name=(String)info.get("screen_name");
								
								
								Log.i("sina user info", uinfo.toString());
								
								//第三方登录
								LoginUtil.getInstance().LoginByOtherPlatform(LoginActivity.this, uinfo,
										new LoginUtil.LoginListener() {

									@Override
									public void onLoginResult(boolean isSuccess,
											UserInfo userinfo) {
										Log.d("onLoginResult",isSuccess+","+userinfo);
										if(isSuccess) {

											jumpToMainActivity();					
										}else {
											Toast.makeText(LoginActivity.this, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
										}
									}
								});
								
								
								
								
							} else {
								Log.d("TestData",
										"\u53d1\u751f\u9519\u8bef\uff1a"
												+ status);
							}
						}
					});
				} else {
					Toast.makeText(LoginActivity.this, "\u6388\u6743\u5931\u8d25",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {

			}
		});
	}

	private void loginByWX() {
		mUMSocialService.doOauthVerify(this,
				SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(LoginActivity.this, "\u6388\u6743\u5f00\u59cb",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e,
					SHARE_MEDIA platform) {
				Toast.makeText(LoginActivity.this, "\u6388\u6743\u9519\u8bef",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Toast.makeText(LoginActivity.this, "\u6388\u6743\u5b8c\u6210",
						Toast.LENGTH_SHORT).show();
				// 获取用户信息
				mUMSocialService.getPlatformInfo(LoginActivity.this,
						SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
						Toast.makeText(LoginActivity.this,
								"\u83b7\u53d6\u5e73\u53f0\u6570\u636e\u5f00\u59cb...",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(int status,
							Map<String, Object> info) {
						if (status == 200
								&& info != null) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info
									.keySet();
							for (String key : keys) {
								sb.append(key
										+ "="
										+ info.get(
												key)
										.toString()
										+ "\r\n");
							}
							Log.d("TestData", sb.toString());
							//封装第三方用户信息
							Other_UserInfo uinfo=new Other_UserInfo();
							// WeChat profiles use different keys from Sina: "openid", "sex",
							// "headimgurl" and "nickname".
							uinfo.from="1";
							uinfo.uid=info.get("openid").toString();
							// This mapping is the reverse of the Sina one: only 2 becomes "f", and
							// every other value, including 0, becomes "m".
							uinfo.gender=((Integer)info.get("sex")==2)?"f":"m";
							uinfo.user_image_url=(String)info.get("headimgurl");
							uinfo.user_name=(String)info.get("nickname");
							Log.i("sina user info", uinfo.toString());
							
							
							//第三方登录
							LoginUtil.getInstance().LoginByOtherPlatform(LoginActivity.this, uinfo,
									new LoginUtil.LoginListener() {

								@Override
								public void onLoginResult(boolean isSuccess,
										UserInfo userinfo) {
									Log.d("onLoginResult",isSuccess+","+userinfo);
									if(isSuccess) {
										jumpToMainActivity();					
									}else {
										Toast.makeText(LoginActivity.this, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
									}
								}
							});
						} else {
							Log.d("TestData",
									"\u53d1\u751f\u9519\u8bef\uff1a"
											+ status);
						}
					}
				});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(LoginActivity.this, "\u6388\u6743\u53d6\u6d88",
						Toast.LENGTH_SHORT).show();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 根据requestCode获取相应的SsoHandler
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the SSO handler registered for this request code, such as the SinaSsoHandler
		// set in bindDatas. It hands the result over so the pending doauthVerify callback can
		// fire; request codes with no handler are ignored.
		UMSsoHandler ssoHandler = mUMSocialService
				.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode,
					resultCode, data);
		}
	}

	private void jumpToMainActivity() {
		Intent i = new Intent(LoginActivity.this, MainActivity.class);
		// CLEAR_TASK only works together with NEW_TASK. The pair empties the current task, so
		// pressing Back from MainActivity cannot return here.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		//跳转完成之后，结束自己的Activity
		finish();
	}

	/**
	 * 判断手机号码是否合理
	 * 
	 * @param mobiles
	 */
	public static boolean isMobileNO(String mobiles) {

		// Matches exactly 11 digits: a prefix of 13x, 14x, 15x (except 154), 17x or 18x, followed
		// by 8 more digits. For example "13812345678" matches, "15412345678" fails on the excluded
		// 4, and "1381234567" fails with only 10 digits.
		String telRegex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";

		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	@Override
	protected void onResume() {		
		   // Umeng analytics session timing begins when the screen becomes visible and ends in
		   // onPause below, so the two calls must stay paired.
		   MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {	
		super.onPause();
		   // Closes the analytics session opened in onResume.
		   MobclickAgent.onPause(this);
	}

}
