/*
 * Handles login state: phone login and third-party login requests, fetching profile details, and
 * keeping the logged-in user both in an in-memory field and in the shared preference store under
 * loginData. Each login call shows a blocking progress dialog, sends a token built from a
 * timestamp in seconds, and parses the response. On success it caches and persists the user, on
 * failure it clears the stored data, and either way it reports through LoginListener and then
 * sends the LoginBroadName local broadcast. getInstance returns a new object on each call, so the
 * cached user belongs to one instance, while the persisted data is shared by all and isLogin falls
 * back to it.
 */
package com.caltenia.yingji;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.caltenia.yingji.domain.ListPageDO;
import com.caltenia.yingji.domain.Other_UserInfo;
import com.caltenia.yingji.domain.PageDO;
import com.caltenia.yingji.domain.UserInfo;
import com.caltenia.yingji.utils.JsonParser;
import com.yang.util.net.LoadManager;
import com.yang.util.net.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录工具类
 */
public class LoginUtil {
	/**
	 * Callback for login and profile requests; the result is null on failure except in the
	 * other-user lookup, which passes its argument back.
	 */
	public interface LoginListener {
		public void onLoginResult(boolean isSuccess, UserInfo result);
	}

	/**
	 * Handed to JsonParser.parseLoginRet on each parse made by this instance.
	 */
	private PageDO loginPageDO = new PageDO();
	/**
	 * In-memory login state; null makes isLogin read the persisted data instead.
	 */
	private UserInfo currentUserInfo = null;
	/**
	 * Most recent progress dialog; each login call replaces it and dismisses it when its request
	 * finishes.
	 */
	private ProgressDialog prodiag;

	/**
	 * Creates a fresh instance each time, so no cached user carries over between callers;
	 * persisted login data is the only state they share.
	 */
	public static LoginUtil getInstance() {
		return new LoginUtil();
	}
	private LinearLayout lin_weibo;
	
	private void LoginUitl()
	{
	}
	
	/**
	 * Clears this instance's cache and removes the stored login data.
	 */
	public void logOut() {
		currentUserInfo = null;
		purgeLoginData(null);
	}
	
	private void doUmengLogin(final Activity activity,AlertDialog alDialog)
	{
		
	}
	public void showLoginDialog(final Activity activity) {
		
	}
	
	public void LoginByOtherPlatform(final Activity activity,
			final Other_UserInfo info, final LoginListener listener) {
		// The request setup runs on the activity's UI thread because it creates and shows the
		// progress dialog.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				// The token uses user id 0 with this timestamp in seconds, and both are sent with
				// the request.
				String ts = System.currentTimeMillis()/1000+"";
				String token = Constant.getToken("0", ts);
				params.put("token", token);
				params.put("timestamp", ts);
				params.put("3rd_uid", info.uid);
				params.put("3rd_from", info.from);
				params.put("3rd_user_name", info.user_name);
				if (info.user_name!=null) {
				params.put("3rd_user_name", info.user_name);
				}
				// Optional third-party fields are sent only when present.
				if(info.user_image_url != null)
				{
					params.put("3rd_user_image_url", info.user_image_url);
				}
				if(info.gender != null)
				{
					params.put("3rd_gender", info.gender);
				}
				prodiag = new ProgressDialog(activity);
				prodiag.setTitle("正在登陆");
				prodiag.setCancelable(false);
				prodiag.show();
				Log.i("--param=", params.toString());
				// Cleared before the request, so isLogin on this instance reads persisted data
				// until a result arrives.
				currentUserInfo = null;
				LoadManager.request(Constant.trd_loginUrl ,params,
						new OnRequestListener() {
							@Override
							public void onRequestFinish(boolean ret, String data) {
								Log.i("loginRet:", data + "");
								prodiag.dismiss();
								// Only a successful response that parses to a valid user is cached
								// and saved as the raw response text; any other outcome erases
								// stored login data and reports false with null.
								if (ret) {
									UserInfo info = JsonParser.parseLoginRet(
											data, loginPageDO);
									if (info != null && info.isValid()) {
										currentUserInfo = info;
										saveLoginData(activity, data);
										if (listener != null)
											listener.onLoginResult(true, info);
									} else {
										purgeLoginData(activity);
										if (listener != null)
											listener.onLoginResult(false, null);
									}
								} else {
									purgeLoginData(activity);
									if (listener != null)
										listener.onLoginResult(false, null);
								}
								// The broadcast goes out after every outcome, success or failure.
								Intent intent=new Intent(Constant.LoginBroadName);
								LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
							}
						}, "get", false, false);
			}
		});
	}

	/**
	 * Phone login; the token and user_id come from whatever user isLogin finds in stored data,
	 * which is an empty UserInfo when nobody is logged in.
	 */
	public void Login(final Activity activity, final String phoneNum,
			final String pwd, final LoginListener listener) {
		RequestParams params = new RequestParams();
		UserInfo info = LoginUtil.getInstance().isLogin();
		String ts = System.currentTimeMillis()/1000+"";
		String token = Constant.getToken(info.getUserid() + "", ts);
		params.put("token", token);
		params.put("timestamp", ts);
		params.put("mobile", phoneNum);
		params.put("pwd", pwd);
		params.put("user_id", info.getUserid()+"");
		prodiag = new ProgressDialog(activity);
		prodiag.setTitle("正在登陆");
		prodiag.setCancelable(false);
		prodiag.show();
		currentUserInfo = null;
		LoadManager.request(Constant.loginUrl ,params,
				new OnRequestListener() {
					@Override
					public void onRequestFinish(boolean ret, String data) {
						Log.i("login set:" + ret + "->", data.toString());
						prodiag.dismiss();
						final PageDO tempDO = JsonParser.parsePageDO(data);
						// A nonzero error code shows the server message in a toast on the UI
						// thread; this check is separate from ret, so the listener is still told
						// the outcome below.
						if (tempDO.getErrorcode() != 0) {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(activity, "登录失败:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}
						if (ret) {
							UserInfo info = JsonParser.parseLoginRet(data,
									loginPageDO);
							if (info != null && info.isValid()) {
								currentUserInfo = info;
								saveLoginData(activity, data);
								if (listener != null)
									listener.onLoginResult(true, info);
							} else {
								purgeLoginData(activity);
								if (listener != null)
									listener.onLoginResult(false, null);
							}
						} else {
							purgeLoginData(activity);
							if (listener != null)
								listener.onLoginResult(false, null);
						}
						Intent intent=new Intent(Constant.LoginBroadName);
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
					}
				}, "post", false, false);
	}

	/**
	 * Never returns null: it gives the cached user, else a valid user parsed from stored data (an
	 * empty string when none is saved), else a new empty UserInfo; the parsed user is not cached,
	 * so each call on a fresh instance parses again.
	 */
	public UserInfo isLogin() {
		UserInfo info = null;
		if (currentUserInfo != null) {
			info = currentUserInfo;
		} else {
			String savedStr = getSavedLoginData(null);
			info = JsonParser.parseLoginRet(savedStr, loginPageDO);
			if (info == null) {
				info = new UserInfo();
				Log.i("--isNotLogin:", info.toString());
			} else {
				if (!info.isValid()) {
					info = new UserInfo();
					Log.i("--isNotLogin:", info.toString());
				} else {
					Log.i("--isLogin:", info.toString());
				}
			}
			
		}
		return info;
	}

	/**
	 * Fetches the logged-in user's extra profile by GET with the parameters in the query string;
	 * on error code 0 the extras are merged into that user, who is then cached and persisted as
	 * JSON, and a parse exception or nonzero code reports false with null.
	 */
	public void requestDetailUserInfo(final LoginListener listener) {
		final UserInfo mUserInfo = isLogin();
		RequestParams params=new RequestParams();
		String ts = System.currentTimeMillis() / 1000 + "";
		String token = Constant.getToken(mUserInfo.getUserid() + "", ts);
		params.put("user_id", mUserInfo.getUserid()+"");
		params.put("token", token);
		params.put("timestamp", ts);
		String url=Constant.usershowUrl+"?"+params.toString();
		LoadManager.request(url,null, new OnRequestListener() {
			@Override
			public void onRequestFinish(boolean ret, String data) {
				Log.e("-->extra info=", data + "");
				try {
					ListPageDO tempDO = JsonParser.parsePageDO(data);
					if (tempDO.getErrorcode() == 0) {
						JsonParser.parseUserInfoExtra(mUserInfo, data);
						currentUserInfo = mUserInfo;
						saveLoginData(mUserInfo);
						if (listener != null) {
							listener.onLoginResult(true, mUserInfo);
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onLoginResult(false, null);
				}
			}
		},"get",true,false);
	}

	/**
	 * Looks up another user named by des_user_id while signing with the logged-in user's id;
	 * extras are merged into the given info, nothing is cached or saved, and a failure still hands
	 * info back.
	 */
	public void requestDetailUserInfo(final LoginListener listener,
			final UserInfo info) {
		final UserInfo myInfo = isLogin();
		RequestParams params=new RequestParams();
		String ts = System.currentTimeMillis() / 1000 + "";
		String token = Constant.getToken(myInfo.getUserid() + "", ts);
		params.put("user_id", myInfo.getUserid()+"");
		params.put("token", token);
		params.put("timestamp", ts);
		params.put("des_user_id",info.getUserid() + "");
		String url=Constant.tusershowUrl+"?"+params.toString();
		LoadManager.request(url,null, new OnRequestListener() {
			@Override
			public void onRequestFinish(boolean ret, String data) {
				Log.e("-->extra info=", data + "");
				try {
					ListPageDO  tempDO = JsonParser.parsePageDO(data);
					if (tempDO.getErrorcode() == 0) {
						JsonParser.parseUserInfoExtra(info, data);
						if (listener != null) {
							listener.onLoginResult(true, info);
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onLoginResult(false, info);
				}
			}
		},"get",true,false);
	}

	/**
	 * Re-serializes the user into JSON and stores it in place of the raw login response; if any
	 * put throws, nothing is stored.
	 */
	private void saveLoginData(UserInfo info) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_followers_count",
					info.getUser_followers_count());
			jsonObject.put("favourites_count", info.getFavourites_count());
			jsonObject
					.put("user_friends_count", info.getUser_friends_count());
			jsonObject.put("yingjis_count", info.getYingjis_count());
			jsonObject
					.put("user_description", info.getUser_description());
			jsonObject.put("user_gender", info.getUser_gender());
			jsonObject.put("user_image_url", info.getUser_image_url());
			jsonObject.put("user_id", info.getUserid());
			jsonObject.put("user_name", info.getUsername());
			jsonObject.put("user_isfollowing", info.isIsfollowing()?1:0);
			jsonObject.put("user_city", info.getUser_city());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		saveLoginData(null, jsonObject.toString());
	}

	private void saveLoginData(Context context, String data) {
		// commit writes synchronously, and each save overwrites the previous value of the key.
		Constant.mainSp.edit().putString("loginData", data).commit();
	}

	private void purgeLoginData(Context context) {
		Constant.mainSp.edit().remove("loginData").commit();
	}

	private String getSavedLoginData(Context context) {
		// An empty string means nothing is saved.
		return Constant.mainSp.getString("loginData", "");
	}
}
