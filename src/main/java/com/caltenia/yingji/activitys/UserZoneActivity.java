/*
 * Shows another user's profile and the albums they made, and lets the signed-in user follow or
 * unfollow them. onCreate takes the UserInfo from the "userInfo" extra and draws it at once, then
 * requests a fuller profile and the first page of albums. Album pages come 20 at a time. pageDO
 * carries the next_id cursor from one request to the next. isLoading and hasMore gate the scroll
 * listener, so it asks for no page while one is loading and none after the last. Network callbacks
 * check isFinishing before they touch any view.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;
import com.caltenia.yingji.adapter.MineFilmAdapter;
import com.caltenia.yingji.domain.ListPageDO;
import com.caltenia.yingji.domain.MainItem;
import com.caltenia.yingji.domain.UserInfo;
import com.caltenia.yingji.utils.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.yang.util.net.LoadManager;
import com.yang.util.net.OnRequestListener;
import com.yang.view.RoundAngleImageView;

import java.util.ArrayList;

/**
 * 用户空间：资料、关注、TA的影集
 */
public class UserZoneActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * The user being viewed; loadUserDetail replaces it and toggleFollow changes it in place, and
	 * refreshUserInfo redraws the header from it.
	 */
	private UserInfo mUserInfo;
	private RoundAngleImageView mRiv_userzone_avatar;
	private TextView mTv_userzone_name;
	private ImageView mIv_userzone_gender;
	private TextView mTv_userzone_sign;
	private TextView mTv_userzone_friends;
	private TextView mTv_userzone_followers;
	private TextView mTv_userzone_yingjis;
	private Button mBtn_userzone_follow;
	private GridView mGv_userzone;
	private TextView mTv_userzone_empty;
	private TextView mTv_userzone_loading;

	private MineFilmAdapter filmAdapter;
	/**
	 * Albums of every page loaded so far, in order; the adapter is handed this same list after
	 * each append.
	 */
	private ArrayList<MainItem> mYingjiList = new ArrayList<MainItem>();
	/**
	 * Paging state of the last successful page; its next_id is sent as the cursor, and a value <=
	 * 0 marks the next request as the first page.
	 */
	private ListPageDO pageDO = new ListPageDO();
	/**
	 * True from the start of loadYingji until its callback runs, so onScroll does not start a
	 * second request.
	 */
	private boolean isLoading = false;
	/**
	 * Cleared when a page comes back with next_id <= 0 or with NoDataErr, which stops onScroll
	 * from asking again.
	 */
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		// Without a user there is nothing to show, so the activity closes before the layout is set
		// and before any view is used.
		if (mUserInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_userzone);
		bindViews();
		// Draws the header from the intent data right away, before loadUserDetail brings a fuller
		// copy.
		refreshUserInfo();
		filmAdapter = new MineFilmAdapter(this);
		// The adapter and listeners must be in place before loadYingji, whose callback calls
		// filmAdapter.setData.
		mGv_userzone.setAdapter(filmAdapter);
		mGv_userzone.setOnItemClickListener(this);
		mGv_userzone.setOnScrollListener(this);
		loadUserDetail();
		loadYingji();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void bindViews() {
		mRiv_userzone_avatar = (RoundAngleImageView) findViewById(R.id.riv_userzone_avatar);
		mTv_userzone_name = (TextView) findViewById(R.id.tv_userzone_name);
		mIv_userzone_gender = (ImageView) findViewById(R.id.iv_userzone_gender);
		mTv_userzone_sign = (TextView) findViewById(R.id.tv_userzone_sign);
		mTv_userzone_friends = (TextView) findViewById(R.id.tv_userzone_friends);
		mTv_userzone_followers = (TextView) findViewById(R.id.tv_userzone_followers);
		mTv_userzone_yingjis = (TextView) findViewById(R.id.tv_userzone_yingjis);
		mBtn_userzone_follow = (Button) findViewById(R.id.btn_userzone_follow);
		mGv_userzone = (GridView) findViewById(R.id.gv_userzone);
		mTv_userzone_empty = (TextView) findViewById(R.id.tv_userzone_empty);
		mTv_userzone_loading = (TextView) findViewById(R.id.tv_userzone_loading);
	}

	void refreshUserInfo() {
		mTv_userzone_name.setText(mUserInfo.getUsername());
		Glide.with(this).load(mUserInfo.getUser_image_url()).placeholder(R.drawable.common_defaultavatar).into(mRiv_userzone_avatar);
		// Any gender value other than "m" shows the female icon.
		if (mUserInfo.getUser_gender().equals("m")) {
			mIv_userzone_gender.setImageResource(R.drawable.common_male);
		} else {
			mIv_userzone_gender.setImageResource(R.drawable.common_female);
		}
		mTv_userzone_sign.setText(mUserInfo.getUser_description());
		// Each count sits above its label on a second line, e.g. "12\n关注".
		mTv_userzone_friends.setText(mUserInfo.getUser_friends_count() + "\n关注");
		mTv_userzone_followers.setText(mUserInfo.getUser_followers_count() + "\n粉丝");
		mTv_userzone_yingjis.setText(mUserInfo.getYingjis_count() + "\n影集");
		// Labels the button with the current state: "已关注" when already following, otherwise "关注".
		mBtn_userzone_follow.setText(mUserInfo.isIsfollowing() ? "已关注" : "关注");
	}

	// 加载用户详情 tuser_show
	void loadUserDetail() {
		// On success the returned profile replaces mUserInfo and the header is redrawn; on failure
		// the intent data stays on screen.
		LoginUtil.getInstance().requestDetailUserInfo(new LoginUtil.LoginListener() {
			public void onLoginResult(boolean isSuccess, UserInfo userinfo) {
				if (isSuccess && !isFinishing()) {
					mUserInfo = userinfo;
					refreshUserInfo();
				}
			}
		}, mUserInfo);
	}

	// 加载TA的影集 user_yingji_list
	void loadYingji() {
		isLoading = true;
		UserInfo myInfo = LoginUtil.getInstance().isLogin();
		RequestParams params = new RequestParams();
		// Milliseconds divided by 1000 gives whole seconds; the same string is sent as "timestamp"
		// and used to build the token.
		String ts = "" + (System.currentTimeMillis() / 1000);
		String token = Constant.getToken(myInfo.getUserid() + "", ts);

		// user_id and token identify the signed-in viewer, while des_user_id below names the user
		// whose albums are listed.
		params.put("user_id", "" + myInfo.getUserid());
		params.put("token", token);
		params.put("timestamp", ts);
		// The cursor of the last successful page, so a request after a failure asks for the same
		// page again.
		params.put("next_id", pageDO.getNext_id() + "");
		params.put("perpage", "20");
		params.put("des_user_id", "" + mUserInfo.getUserid());

		LoadManager.request(Constant.userYingJiListUrl + "?" + params.toString(), null, new OnRequestListener() {
			public void onRequestFinish(boolean ret, final String data) {
				Log.e("-->get user yingji =", data + "");
				// Cleared before the isFinishing check, so the flag is reset whatever follows.
				isLoading = false;
				if (isFinishing())
					return;
				mTv_userzone_loading.setVisibility(View.GONE);
				ListPageDO tempDO = JsonParser.parsePageDO(data);
				if (ret && tempDO.getErrorcode() == 0) {
					ArrayList<MainItem> itemList = JsonParser.parseMainList(data);
					if (itemList != null && itemList.size() > 0) {
						// A request sent with next_id <= 0 asked for the first page, so any older
						// list is dropped before appending.
						if (pageDO.getNext_id() <= 0) {// 第一页
							mYingjiList.clear();
						}
						pageDO = tempDO;
						// Example: a page answered with next_id 0 sets hasMore to false, and
						// onScroll stops loading.
						hasMore = pageDO.getNext_id() > 0;
						mYingjiList.addAll(itemList);
						filmAdapter.setData(mYingjiList);
						mTv_userzone_empty.setVisibility(View.GONE);
						// Returns early so the error handling below runs only when the request
						// failed, the error code was non-zero, or the page was empty.
						return;
					}
				}
				// NoDataErr ends paging; the empty text appears only if no album was ever loaded.
				if (tempDO.getErrorcode() == Constant.ErrCode.NoDataErr) {
					hasMore = false;
					if (mYingjiList.size() <= 0) {
						mTv_userzone_empty.setVisibility(View.VISIBLE);
					}
				} else if (mYingjiList.size() <= 0) {
					mTv_userzone_loading.setText(R.string.str_yang_loadfailed);
					mTv_userzone_loading.setVisibility(View.VISIBLE);
				} else {
					// When albums are already shown, a failure is only reported by a toast and the
					// list stays.
					Toast.makeText(UserZoneActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, "get", true, false);
	}

	// 关注/取消关注 user_follow
	private void toggleFollow() {
		UserInfo myInfo = LoginUtil.getInstance().isLogin();
		// A viewer who is not signed in is sent to LoginActivity and no request is made.
		if (!myInfo.isValid()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// The requested state is the opposite of the current one and is sent as "1" to follow and
		// "0" to unfollow.
		final boolean follow = !mUserInfo.isIsfollowing();
		RequestParams params = new RequestParams();
		String ts = "" + (System.currentTimeMillis() / 1000);
		params.put("user_id", "" + myInfo.getUserid());
		params.put("token", Constant.getToken(myInfo.getUserid() + "", ts));
		params.put("timestamp", ts);
		params.put("des_user_id", "" + mUserInfo.getUserid());
		params.put("follow", follow ? "1" : "0");
		LoadManager.request(Constant.user_followUrl + "?" + params.toString(), null, new OnRequestListener() {
			public void onRequestFinish(boolean ret, String data) {
				Log.e("-->user follow =", data + "");
				if (isFinishing())
					return;
				ListPageDO tempDO = JsonParser.parsePageDO(data);
				if (ret && tempDO.getErrorcode() == 0) {
					mUserInfo.setIsfollowing(follow);
					// The follower count is adjusted locally, not fetched again. Example: 5
					// followers and a follow gives 6; 0 and an unfollow gives max(0, -1) = 0.
					mUserInfo.setUser_followers_count(Math.max(0, mUserInfo.getUser_followers_count() + (follow ? 1 : -1)));
					refreshUserInfo();
					Toast.makeText(UserZoneActivity.this, follow ? "关注成功" : "已取消关注", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserZoneActivity.this, "操作失败:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}, "get", false, false);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_userzone_back) {
			finish();
		}
		if (vid == R.id.btn_userzone_follow) {
			toggleFollow();
		}
		// The loading text acts as a retry only when it shows the load-failed string; it is
		// switched back to the loading string before loadYingji runs again.
		if (vid == R.id.tv_userzone_loading) {
			if (mTv_userzone_loading.getText().toString().equals(getString(R.string.str_yang_loadfailed))) {
				mTv_userzone_loading.setText(R.string.str_yang_loading);
				loadYingji();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid's item at the tapped position, passed to DetailActivity as the "item" extra.
		MainItem item = (MainItem) parent.getItemAtPosition(position);
		if (item != null) {
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("item", item);
			startActivity(intent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滑到底部时加载下一页
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !isLoading && hasMore) {
			loadYingji();
		}
	}
}
