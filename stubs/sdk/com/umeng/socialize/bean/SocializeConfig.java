/*
 * Stand-in for the Umeng social SDK's service configuration (what UMSocialService.getConfig()
 * returns), which is not served: it keeps the SSO handlers by their request code.
 */
package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}
}
