/*
 * Stand-in for the Umeng social SDK's platform enum, which is not served: only the
 * platforms the app signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, WEIXIN
}
