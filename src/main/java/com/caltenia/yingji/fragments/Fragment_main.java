/*
 * Hosts a tabbed ViewPager of Fragment_MainList pages: categories 0 and 2 always, and category 1
 * only when the login is valid. The view is inflated once and reused on later onCreateView calls.
 * On API 19 and 20 the tab indicator is made taller by the status-bar height once layout is done.
 * onDetach clears the support library's child fragment manager through reflection.
 */
package com.caltenia.yingji.fragments;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenia.yingji.Constant;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;
import com.caltenia.yingji.adapter.MainViewPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Fragment_main extends Fragment {
	private MainViewPagerAdapter pagerAdapter;
	private ViewPager vp_main_parent;
	private LinearLayout loadingLayout;
	private TextView loadingText;
	private TabPageIndicator indicator;
	private View contentView;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later calls return the same view after detaching it from its old parent.
		if(contentView == null){
			contentView = inflater.inflate(R.layout.fragment_main, null);
			initViews();
		}else{
			ViewGroup vgp = (ViewGroup)contentView.getParent();
			if(vgp!= null){
				vgp.removeAllViews();
			}
		}
		return contentView;
	}
	//初始化viewpager的adapter 为其添加fragment
	void initViews(){
		vp_main_parent = (ViewPager)contentView.findViewById(R.id.vp_main_parent);
		indicator = (TabPageIndicator) contentView.findViewById(R.id.indicator_mainpager);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new Fragment_MainList(0));
		fragments.add(new Fragment_MainList(2));
		// Login state is read only when the view is first built, so the number of tabs stays fixed
		// for this view's life.
		if(LoginUtil.getInstance().isLogin().isValid()){
			fragments.add(new Fragment_MainList(1));
		}
		// Uses the child manager because the pages are nested inside this fragment.
		pagerAdapter = new MainViewPagerAdapter(getChildFragmentManager(),fragments);
		vp_main_parent.setAdapter(pagerAdapter);
		indicator.setViewPager(vp_main_parent);
		// offset padding while sdk >=19 && sdk < 21
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
			// Posting defers the work until after layout, when the window's visible frame is
			// known.
			indicator.post(new Runnable() {
				@Override
				public void run() {
					// The fragment may already be detached when the runnable runs.
					if(getActivity() == null)return;
					Rect frame = new Rect();
					getActivity().getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;

					LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) indicator
							.getLayoutParams();
					// Example: density 2.0 and a 50px status bar give 48*2+50 = 146px.
					vlp.height = (int) (48 * Constant.screenDensity + statusBarHeight);
					indicator.setLayoutParams(vlp);
					// The top padding pushes the tabs below the status bar inside the taller
					// indicator.
					indicator.setPadding(indicator.getPaddingLeft(),
							statusBarHeight,
							indicator.getPaddingRight(),
							indicator.getPaddingBottom());
				}

			});
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
            // Nulls the private mChildFragmentManager field after detach so that a reattach builds
            // a new one; if the field is missing or cannot be set, a RuntimeException is thrown.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
	}
}
