/*
 * Stand-in for the Umeng social SDK's WeChat callback activity, which is not served. No
 * WeChat client ever calls back here, so it just closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
