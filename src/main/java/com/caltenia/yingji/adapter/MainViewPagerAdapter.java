package com.caltenia.yingji.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the home feed. Fragment_main adds the categories in the order 0 最新, 2 热门 and, when
 * logged in, 1 关注, so each page's title follows its position.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
	private static final String[] TITLES = { "最新", "热门", "关注" };
	private List<Fragment> mFragments;

	public MainViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are looked up by position, so the fragment list may hold at most three pages; a
		// fourth throws ArrayIndexOutOfBoundsException.
		return TITLES[position];
	}
}
