/*
 * Stand-in for the Umeng social SDK's service factory, which is not served. No sign-in
 * service exists here, so a platform can only be signed in to once a test or a try has
 * handed over an account for it:
 *   UMServiceFactory.setTestAccount(SHARE_MEDIA.SINA, "1001", info);
 * where info holds the fields getPlatformInfo returns (for SINA: uid, screen_name,
 * profile_image_url, gender as Integer 1 male; for WEIXIN: openid, nickname, headimgurl,
 * sex as Integer 2 female).
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMServiceFactory {

	static Map<SHARE_MEDIA, String> testUids = new HashMap<SHARE_MEDIA, String>();
	static Map<SHARE_MEDIA, Map<String, Object>> testInfos = new HashMap<SHARE_MEDIA, Map<String, Object>>();

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}

	public static void setTestAccount(SHARE_MEDIA platform, String uid, Map<String, Object> info) {
		testUids.put(platform, uid);
		testInfos.put(platform, info);
	}

	public static void clearTestAccounts() {
		testUids.clear();
		testInfos.clear();
	}
}
