/*
 * Stand-in for the Umeng social SDK's sign-in service, which is not served. With no
 * sign-in service here, doOauthVerify calls onStart and then onError, unless
 * UMServiceFactory.setTestAccount gave an account for the platform: then it completes
 * with a Bundle holding "uid", and getPlatformInfo answers status 200 with the account's
 * fields. Callbacks are posted on the main looper, as the real SDK answers later.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {

	private SocializeConfig config = new SocializeConfig();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		final String uid = UMServiceFactory.testUids.get(platform);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
			}
		});
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (uid == null) {
					listener.onError(new SocializeException("no sign-in service for " + platform), platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("uid", uid);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		final Map<String, Object> info = UMServiceFactory.testInfos.get(platform);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (info == null) {
					listener.onComplete(404, null);
				} else {
					listener.onComplete(200, new HashMap<String, Object>(info));
				}
			}
		});
	}
}
