/*
 * Reuses the registration password screen for password reset. After the parent has inflated the
 * layout, it points submitUrl at the find-password endpoint and swaps the failure prefix, title
 * and button text.
 */
package com.caltenia.yingji.activitys;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.caltenia.yingji.Constant;
import com.caltenia.yingji.R;

/**
 * 找回密码：设置新密码，流程同注册设置密码，提交到找回密码接口
 */
public class PwdResetActivity extends PwdSetActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		submitUrl = Constant.findpwdUrl;
		failText = "重置密码失败:";
		((TextView) findViewById(R.id.tv_pagetitle)).setText(R.string.str_account_pwdreset_title);
		((Button) findViewById(R.id.btn_pwdset_next)).setText(R.string.str_account_pwdreset_ok);
	}
}
