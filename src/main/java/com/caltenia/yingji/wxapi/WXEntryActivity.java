/*
 * Subclasses the Umeng WeChat callback activity and adds no behavior.
 */
package com.caltenia.yingji.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
