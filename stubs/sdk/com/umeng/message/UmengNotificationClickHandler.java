/*
 * Stand-in for the Umeng push SDK's notification click handler, which is not served.
 * The app overrides dealWithCustomAction; PushAgent keeps the registered handler.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
