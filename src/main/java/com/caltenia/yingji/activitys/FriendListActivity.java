/*
 * Lists, page by page, the users that the user from the "userInfo" extra follows, with pull-down
 * reload, pull-up paging and a tap that opens the chosen user's zone. loadData builds a signed
 * request from pageDO's cursor and the user id. Its callback either merges the page into
 * totalItemList and shows it through refreshMainList, or goes to onLoadError and onLoadFailed.
 * Those choose between the empty view, a toast and a tappable retry text according to whether
 * totalItemList already holds rows.
 */
package com.caltenia.yingji.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.R;
import com.caltenia.yingji.adapter.FriendListAdapter;
import com.caltenia.yingji.domain.ListPageDO;
import com.caltenia.yingji.domain.UserInfo;
import com.caltenia.yingji.utils.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yang.util.net.LoadManager;
import com.yang.util.net.OnRequestListener;

import java.util.ArrayList;

/**
 * 我的关注列表
 */
@SuppressLint("NewApi")
public class FriendListActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener,PullToRefreshBase.OnRefreshListener2 {

	private FriendListAdapter listAdapter;

	private PullToRefreshListView mListview_friend_list;
	
	/**
	 * Holds the cursor from the last page that returned items; loadData sends its next_id.
	 */
	private ListPageDO pageDO = new ListPageDO();
	protected ArrayList<UserInfo> totalItemList = new ArrayList<UserInfo>();
	private ImageButton mIbtn_pageback;
	private TextView mTv_pagetitle;
	
	UserInfo mUserInfo;
	private LinearLayout empty_layout;
	private LinearLayout loadingLayout;
	private TextView loadingText;
	
	private boolean isThisReOpen;
	
	private TextView tv_common_empty_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		isThisReOpen = getIntent().getBooleanExtra("isThisReOpen", false);
		
		// The check runs before setContentView, so a missing user closes the activity without
		// inflating the layout.
		if (mUserInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_friendlist);
		bindViews();
		listAdapter = new FriendListAdapter(FriendListActivity.this);
		mListview_friend_list.setAdapter(listAdapter);
		loadData();
		
		PushAgent.getInstance(this).onAppStart();
		
		// API 19 and 20 get a translucent status bar, offset by the header resize posted from
		// bindViews.
		if (Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT >= 21) {			//  这是21的
				getWindow().setStatusBarColor(
						getResources().getColor(R.color.color_yingji_mainyellow));
			} else {						//  这是19或20 
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 绑定控件和初始化设置
	private void bindViews() {
		mIbtn_pageback = (ImageButton) findViewById(R.id.ibtn_pageback);
		mTv_pagetitle = (TextView) findViewById(R.id.tv_pagetitle);
		mListview_friend_list = (PullToRefreshListView) findViewById(R.id.listview_friend_list);
		mListview_friend_list.setOnItemClickListener(this);
		
		tv_common_empty_text = (TextView) findViewById(R.id.tv_common_empty_text);
		tv_common_empty_text.setText("快去关注一些好友吧");
		
		empty_layout = (LinearLayout) findViewById(R.id.layout_friend_empty);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_friendlist);
		loadingText = (TextView) findViewById(R.id.gcenter_greneral_loadingtext);
		loadingText.setOnClickListener(this);
		// Hidden until the first page arrives, while the loading area shows.
		mListview_friend_list.setVisibility(View.INVISIBLE);

		
		mListview_friend_list.setOnRefreshListener(this);
		mListview_friend_list.setMode(PullToRefreshBase.Mode.BOTH);

		ViewStub vs = new ViewStub(this);
		// Spacer footer one dp tall, truncated to whole pixels, e.g. density 2.75 gives 2 px.
		AbsListView.LayoutParams vlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(1 * Constant.screenDensity));
		vs.setLayoutParams(vlp);
		mListview_friend_list.getRefreshableView().addFooterView(vs);
		mListview_friend_list.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
		mListview_friend_list.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.checking_upgrade_icon));
		
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {   //  4.4
			// Runs after layout, so that getWindowVisibleDisplayFrame reports the status bar
			// height in frame.top.
			mIbtn_pageback.post(new Runnable() {
				@Override
				public void run() {
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;
					LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) findViewById(R.id.fr_ac_fr_list).getLayoutParams();
					// E.g. density 3 and a 72 px status bar make the header 144 + 72 = 216 px, and
					// 72 px of top padding keeps its content below the bar.
					vlp.height = (int) (48 * Constant.screenDensity + statusBarHeight);
					findViewById(R.id.fr_ac_fr_list).setLayoutParams(vlp);
					findViewById(R.id.fr_ac_fr_list).setPadding(findViewById(R.id.fr_ac_fr_list).getPaddingLeft(),
					statusBarHeight, 
					findViewById(R.id.fr_ac_fr_list).getPaddingRight(),
					findViewById(R.id.fr_ac_fr_list).getPaddingBottom());
				}
			});
		}
	}

	void loadData(){
		loadingText.setText(R.string.str_yang_loading);
		
		RequestParams params = new RequestParams();
		params.put("next_id", pageDO.getNext_id() + "");
		params.put("perpage", "20");

		// Seconds since the epoch; the same string signs the token and is sent as the timestamp.
		String ts = (System.currentTimeMillis() / 1000) + ""; 
		String token = Constant.getToken(mUserInfo.getUserid()+"", ts);
		
		params.put("user_id", mUserInfo.getUserid()+"");
		params.put("token", token);
		params.put("timestamp", ts);
		
		LoadManager.request(Constant.friendListUrl + "?" + params.toString(), null, new OnRequestListener() {
			public void onRequestFinish(boolean ret, final String data) {
				ListPageDO tempDO = JsonParser.parsePageDO(data);
				if (tempDO.getErrorcode() != 0) {				//	返回数据有错
					onLoadError(tempDO);
					// No more data is fully shown by onLoadError; other errors also show the failure.
					if (tempDO.getErrorcode() == Constant.ErrCode.NoDataErr) return;
				}else{
					ArrayList<UserInfo> itemsList = JsonParser.parseFriendList(data);
					if (itemsList != null && itemsList.size() > 0) {
						
						// A request for cursor 0 or below is a fresh load, so earlier rows are
						// dropped before the new page is added.
						if (pageDO.getNext_id() <= 0) {
							totalItemList.clear();
						}
						
						// The cursor moves only after a page with items, so a failed pull-up asks
						// for the same page again.
						pageDO = tempDO;
						totalItemList.addAll(itemsList);
						refreshMainList();
						return;
					} else {
						onLoadFailed();
						return;
					}	
				}
				onLoadFailed();
			}
		}, "get", true, false);
	}
	
	// 把数据刷新到主界面中去
	void refreshMainList() {

		loadingLayout.setVisibility(View.INVISIBLE);
		
		// The adapter always gets the full accumulated list, not only the newest page.
		listAdapter.setData(totalItemList);

		loadingLayout.setVisibility(View.INVISIBLE);
		mListview_friend_list.setVisibility(View.VISIBLE);
		mListview_friend_list.onRefreshComplete();
	}

	private void onLoadError(ListPageDO listDO){
		if(listDO.getErrorcode() == Constant.ErrCode.NoDataErr){
			// No data with nothing loaded is the empty state; with rows already shown it only
			// means there are no further pages.
			if(totalItemList.size() <= 0){
				empty_layout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
			}else{
				Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
			}
		}else{
			// Other server errors show the server's message; the +"" makes a String, so a null
			// message shows as the text null.
			Toast.makeText(getApplicationContext(), listDO.getMessage()+"", Toast.LENGTH_SHORT).show();
		}
		mListview_friend_list.onRefreshComplete();
	}
	
	private void onLoadFailed() {  	//  加载失败
		// An empty list means nothing is on screen, so the loading text turns into the retry
		// prompt; otherwise the existing rows stay and a toast reports the failure.
		if (totalItemList.size() <= 0) {
			loadingText.setText(R.string.str_yang_loadfailed);
		} else {
			Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT)
					.show();
			mListview_friend_list.onRefreshComplete();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UserInfo userInfo = (UserInfo) parent .getItemAtPosition(position);
		Intent intent = new Intent(getApplicationContext(), UserZoneActivity.class);
		intent.putExtra("userInfo", userInfo);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.ibtn_pageback) {
			finish();
		}
		
		if (vid == R.id.gcenter_greneral_loadingtext) {
			// Only the failure text triggers a reload, so taps while loading do not send duplicate
			// requests.
			if(((TextView)v).getText().equals(getString(R.string.str_yang_loadfailed))){
				loadData();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase refreshView) {
		// Zeroing the cursor makes the callback in loadData drop the old rows when the first page
		// returns.
		pageDO.setNext_id(0);
		loadData();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase refreshView) {
		// Leaves pageDO unchanged, so the server's cursor from the last page selects the next one.
		loadData();
	}
}
