/*
 * Stand-in for the Umeng social SDK's WeChat handler, which is not served. There is no
 * WeChat client here, so adding it to the SDK registers nothing.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(0x5102);
	}

	public void addToSocialSDK() {
	}
}
