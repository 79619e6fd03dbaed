/*
 * Stand-in for the Umeng push SDK, which is not served: there is no push service here.
 * It keeps the notification click handler the app registers, so a test or a try can
 * deliver a click with
 *   PushAgent.getInstance(ctx).getNotificationClickHandler().dealWithCustomAction(ctx, new UMessage("12"));
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private UmengNotificationClickHandler notificationClickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/** Nothing to start: no push service exists here. */
	public void onAppStart() {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
