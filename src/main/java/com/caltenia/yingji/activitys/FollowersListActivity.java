/*
 * Shows a paged, pull-to-refresh list of the users who follow the user passed in the "userInfo"
 * extra, and opens a user's zone when a row is tapped. onCreate binds the views and starts
 * loadData. Its callback either replaces or extends totalItemList and hands it to the adapter
 * through refreshMainList, or goes to onLoadError and onLoadFailed, which show the empty view, a
 * toast or a tappable retry text. pageDO carries the server's paging cursor between requests:
 * pulling down resets it to 0, and pulling up sends the cursor from the last successful response.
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
 * 我的影迷列表
 */
@SuppressLint("NewApi")
public class FollowersListActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener,PullToRefreshBase.OnRefreshListener2 {

	private FriendListAdapter listAdapter;
	private PullToRefreshListView mListview_friend_list;
	/**
	 * Paging state from the last response that returned items; loadData sends its next_id with the
	 * next request.
	 */
	private ListPageDO pageDO = new ListPageDO();
	/**
	 * Every row loaded so far, in arrival order; its size decides whether failures show in the
	 * loading area or as a toast.
	 */
	protected ArrayList<UserInfo> totalItemList = new ArrayList<UserInfo>();
	private ImageButton mIbtn_pageback;
	private TextView mTv_pagetitle;
	private UserInfo mUserInfo;
	private LinearLayout empty_layout;
	private LinearLayout loadingLayout;
	/**
	 * Shows the loading message, and after a failed first load becomes the retry button handled in
	 * onClick.
	 */
	private TextView loadingText;
	
	private boolean isThisReOpen;
	
	private TextView tv_common_empty_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_friendlist);
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		isThisReOpen = getIntent().getBooleanExtra("isThisReOpen", false);
		
		// Every request needs this user's id, so the activity closes before any views are bound.
		if (mUserInfo == null) {
			finish();
			return;
		}
		bindViews();
		listAdapter = new FriendListAdapter(FollowersListActivity.this);
		mListview_friend_list.setAdapter(listAdapter);
		loadData();
		
		PushAgent.getInstance(this).onAppStart();
		
		// API 21+ colours the status bar directly; API 19 and 20 can only make it translucent, and
		// bindViews then enlarges the header so its content sits below the bar.
		if (Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT >= 21) {
				getWindow().setStatusBarColor(
						getResources().getColor(R.color.color_yingji_mainyellow));
			} else {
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
		MobclickAgent.onResume(this);
		super.onResume();
	}

	// 绑定控件和初始化设置
	private void bindViews() {
		mIbtn_pageback = (ImageButton) findViewById(R.id.ibtn_pageback);
		mTv_pagetitle = (TextView) findViewById(R.id.tv_pagetitle);
		mTv_pagetitle.setText("我的影迷");
		
		mListview_friend_list = (PullToRefreshListView) findViewById(R.id.listview_friend_list);
		mListview_friend_list.setOnItemClickListener(this);
		
		tv_common_empty_text = (TextView) findViewById(R.id.tv_common_empty_text);
		tv_common_empty_text.setText("还没有关注着哦");
		
		empty_layout = (LinearLayout) findViewById(R.id.layout_friend_empty);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_friendlist);
		loadingText = (TextView) findViewById(R.id.gcenter_greneral_loadingtext);
		loadingText.setOnClickListener(this);
		// The list stays hidden until refreshMainList has rows, leaving the loading area in view.
		mListview_friend_list.setVisibility(View.INVISIBLE);

		ViewStub vs = new ViewStub(this);
		// A spacer footer one dp tall; the int cast truncates, e.g. density 1.5 gives 1 px and
		// density 3 gives 3 px.
		AbsListView.LayoutParams vlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(1 * Constant.screenDensity));
		vs.setLayoutParams(vlp);
		mListview_friend_list.getRefreshableView().addFooterView(vs);
		
		mListview_friend_list.setOnRefreshListener(this);
		// BOTH lets a pull down reload from the start and a pull up fetch the next page.
		mListview_friend_list.setMode(PullToRefreshBase.Mode.BOTH);

		mListview_friend_list.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
		mListview_friend_list.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.checking_upgrade_icon));
		
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
			// Posted so it runs after the first layout, when the top of the window's visible frame
			// equals the status bar height.
			mIbtn_pageback.post(new Runnable() {
				@Override
				public void run() {
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;
					
					LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) findViewById(R.id.fr_ac_fr_list).getLayoutParams();
					// The header grows to 48 dp plus the status bar, e.g. density 2 and a 50 px
					// bar give 96 + 50 = 146 px, and the top padding keeps its content below the
					// bar.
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
		// Cursor for the wanted page: 0 after a pull-down, otherwise the value from the last page
		// received.
		params.put("next_id", pageDO.getNext_id() + "");
		params.put("perpage", "20");

		String ts = (System.currentTimeMillis() / 1000) + "";
		String token = Constant.getToken(mUserInfo.getUserid()+"", ts);
		
		params.put("user_id", mUserInfo.getUserid()+"");
		params.put("token", token);
		params.put("timestamp", ts);
		
		LoadManager.request(Constant.followersListUrl + "?" + params.toString(), null, new OnRequestListener() {
			public void onRequestFinish(boolean ret, final String data) {
				ListPageDO tempDO = JsonParser.parsePageDO(data);
				if (tempDO.getErrorcode() != 0) {
					onLoadError(tempDO);
					// No more data is fully shown by onLoadError; other errors also show the failure.
					if (tempDO.getErrorcode() == Constant.ErrCode.NoDataErr) return;
				}else{
					ArrayList<UserInfo> itemsList = JsonParser.parseFriendList(data);
					if (itemsList != null && itemsList.size() > 0) {
						// A cursor of 0 or less means this was a first-page request, so the new
						// page replaces the old rows instead of being appended.
						if (pageDO.getNext_id() <= 0) {
							totalItemList.clear();
						}
						
						// The cursor advances only here, so an error or empty response leaves it
						// unchanged and the next pull-up asks for the same page again.
						pageDO = tempDO;
						totalItemList.addAll(itemsList);
						refreshMainList();
						return;
					} else {
						// A success code with no items is handled as a failed load.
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
		
		listAdapter.setData(totalItemList);

		loadingLayout.setVisibility(View.INVISIBLE);
		mListview_friend_list.setVisibility(View.VISIBLE);
		mListview_friend_list.onRefreshComplete();
	}

	private void onLoadError(ListPageDO listDO){
		// NoDataErr with nothing loaded means the user has no followers, so the empty view
		// replaces the loading area; with rows already shown it only means there are no more
		// pages.
		if(listDO.getErrorcode() == Constant.ErrCode.NoDataErr){
			if(totalItemList.size() <= 0){
				empty_layout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
			}else{
				Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), listDO.getMessage()+"", Toast.LENGTH_SHORT).show();
		}
		mListview_friend_list.onRefreshComplete();
	}
	
	private void onLoadFailed() {
		// With nothing on screen, the failure text becomes the retry prompt; otherwise the loaded
		// rows stay and only a toast appears.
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
			// Reloads only while the text shows the failure string, so taps during loading do not
			// start a second request.
			if(((TextView)v).getText().equals(getString(R.string.str_yang_loadfailed))){
				loadData();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase refreshView) {
		// Resetting the cursor makes the callback in loadData clear totalItemList before adding
		// the new first page.
		pageDO.setNext_id(0);
		loadData();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase refreshView) {
		loadData();
	}
}
