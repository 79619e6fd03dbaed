/*
 * Stand-in for the Umeng social SDK's Sina Weibo SSO handler, which is not served.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(0x5101);
	}
}
