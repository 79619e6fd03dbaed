/*
 * Hosts the home and mine pages in one container and switches between them with hide and show
 * transactions, so each fragment is created once and keeps its state. currentTab records the shown
 * page and drives the tab colours; its initial -1 lets the first showHome in onCreate run. The add
 * button and the mine tab require a login and otherwise open LoginActivity. The add button's popup
 * opens EditActivity with openMode 0 for camera or 1 for album.
 */
package com.caltenia.yingji.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.caltenia.yingji.DialogHelper;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;
import com.caltenia.yingji.fragments.Fragment_main;
import com.caltenia.yingji.fragments.Fragment_mine;

/**
 * 主界面：底部 首页 / + / 我的
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private TextView mTv_main_home;
	private TextView mTv_main_mine;

	private Fragment_main mFragmentMain;
	private Fragment_mine mFragmentMine;
	/** 0 首页；1 我的 **/
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTv_main_home = (TextView) findViewById(R.id.tv_main_home);
		mTv_main_mine = (TextView) findViewById(R.id.tv_main_mine);
		// After a recreation the restored pages are shown again instead of new ones on top of them.
		mFragmentMain = (Fragment_main) getSupportFragmentManager().findFragmentByTag("main");
		mFragmentMine = (Fragment_mine) getSupportFragmentManager().findFragmentByTag("mine");
		showHome();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.tv_main_home) {
			showHome();
		}
		if (vid == R.id.btn_main_add) {
			if (!checkLogin()) {
				return;
			}
			DialogHelper.showPopupWindow(this, new String[] { "拍照", "相册", "取消" },
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag of a popup entry holds its position as text; index 2 opens
							// nothing.
							int index = Integer.valueOf(v.getTag().toString());
							if (index == 0 || index == 1) {
								Intent intent = new Intent(MainActivity.this, EditActivity.class);
								intent.putExtra("openMode", index);
								startActivity(intent);
							}
						}
					}, v);
		}
		if (vid == R.id.tv_main_mine) {
			if (!checkLogin()) {
				return;
			}
			showMine();
		}
	}

	/** 未登录时跳转到登录页 **/
	private boolean checkLogin() {
		if (LoginUtil.getInstance().isLogin().isValid()) {
			return true;
		}
		startActivity(new Intent(this, LoginActivity.class));
		return false;
	}

	private void showHome() {
		// Already on home, so no transaction is committed.
		if (currentTab == 0) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mFragmentMine != null) {
			ft.hide(mFragmentMine);
		}
		// Added with tag "main" so that onCreate can find it again after recreation.
		if (mFragmentMain == null) {
			mFragmentMain = new Fragment_main();
			ft.add(R.id.fl_main_content, mFragmentMain, "main");
		} else {
			ft.show(mFragmentMain);
		}
		ft.commit();
		currentTab = 0;
		refreshTabs();
	}

	private void showMine() {
		if (currentTab == 1) {
			// Tapping mine while it is shown refreshes both lists instead of switching.
			// mFragmentMine is non-null here because currentTab becomes 1 only after it is
			// assigned.
			mFragmentMine.refreshMyList();
			mFragmentMine.refreshMyFav();
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mFragmentMain != null) {
			ft.hide(mFragmentMain);
		}
		if (mFragmentMine == null) {
			mFragmentMine = new Fragment_mine();
			ft.add(R.id.fl_main_content, mFragmentMine, "mine");
		} else {
			ft.show(mFragmentMine);
		}
		ft.commit();
		currentTab = 1;
		refreshTabs();
	}

	private void refreshTabs() {
		int selected = getResources().getColor(R.color.color_yingji_mainyellow);
		int normal = getResources().getColor(R.color.color_yang_commonTextGray);
		// The selected tab is yellow and the other gray; -1 would leave both gray.
		mTv_main_home.setTextColor(currentTab == 0 ? selected : normal);
		mTv_main_mine.setTextColor(currentTab == 1 ? selected : normal);
	}
}
