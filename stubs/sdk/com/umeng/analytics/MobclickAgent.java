/*
 * Stand-in for the Umeng analytics SDK, which is not served: the app only reports page
 * resume/pause to it, and there is no analytics service here, so both calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
