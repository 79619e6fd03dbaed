/*
 * Sets up app-wide state at process start: it copies the screen metrics into Constant, initialises
 * Constant and the Volley network worker, and installs a push-notification click handler that
 * opens an activity chosen from the message's custom payload.
 */
package com.caltenia.yingji;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.caltenia.yingji.activitys.DetailActivity;
import com.caltenia.yingji.activitys.SplashActivity;
import com.caltenia.yingji.network.GlobalVollyNetWorker;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class MyApplication extends Application 
{
	
	@Override
	public void onCreate() {
		super.onCreate();
        DisplayMetrics dm=getResources().getDisplayMetrics();
        Constant.screenH=dm.heightPixels;
        Constant.screenW=dm.widthPixels;
        Constant.screenDensity=dm.density;
        Constant.screenDm=dm;
		Constant.init(this);
		GlobalVollyNetWorker.getInstance().init(getApplicationContext());
		UmengNotificationClickHandler notificationClickHandler=new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Intent intent=null;
				try {
					if(msg.custom==null)
					{
						// A missing payload takes the same fallback as a non-numeric one.
						throw new NumberFormatException("null");
					}
					// a numeric payload is a detail id; anything else opens the splash screen
					Integer.parseInt(msg.custom);
					intent = new Intent(context,DetailActivity.class);
					intent.putExtra("id",msg.custom);
				} catch (NumberFormatException e) {
					// CLEAR_TASK together with NEW_TASK starts the splash screen in a fresh task,
					// dropping any existing activities.
					intent=new Intent(context,SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				// NEW_TASK is needed because startActivity is called from a context that may not
				// be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
		PushAgent mPushAgent=PushAgent.getInstance(getApplicationContext());
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}

}
