/*
 * Gallery that turns each fling into at most a one-item step and, once a ViewPager is attached,
 * keeps that pager from taking its touches. onFling ignores velocity and reads only the horizontal
 * distance between the two events, replaying it as a left or right arrow key press. The three
 * touch entry points each ask the pager not to intercept before handing the event to Gallery.
 */
package com.yang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlowSpeedGallery extends Gallery {

	private ViewPager mvViewPager;

	public SlowSpeedGallery(Context context) {
		super(context);
	}

	public SlowSpeedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlowSpeedGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setViewPager(ViewPager viewPager){
		this.mvViewPager = viewPager;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean ismove = false;
		if (e1 == null || e2 == null) {
			return false;
		}
		
		try {
			float e2_x = e2.getX();
			float e1_x = e1.getX();
			float distancex = e2_x - e1_x;
			// For example e1 at x 100 and e2 at x 150 gives 50, a step as the left arrow key would
			// make; a move of 20 pixels or less either way returns false.
			if (distancex > 20) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				ismove = true;
				return ismove;
			} else if (distancex < -20) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				ismove = true;
				return ismove;
			}
			return ismove;
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(mvViewPager != null){
			mvViewPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(mvViewPager != null){
			mvViewPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mvViewPager != null){
			mvViewPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
	
}
