/*
 * Wraps ListView so it registers itself as its own scroll listener and records the latest scroll
 * state, the previous one and the first visible position, with getScrollState returning the
 * current state.
 */
package com.yang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NormalListView extends ListView implements OnScrollListener {
	/**
	 * Updated on every state change; subclasses read it directly, and getScrollState returns it.
	 */
	protected int scrollState;
	int lastScrollState;
	private int lastVisibleItem;
	private int visibleItem;
	
	private BaseAdapter adapter;

	public NormalListView(Context context) {
		super(context);
		init();
	}

	public NormalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NormalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		setOnScrollListener(this);
	}

	public int getScrollState() {
		return scrollState;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastScrollState == OnScrollListener.SCROLL_STATE_FLING){
			
		}
		// Snapshots the first visible position last reported by onScroll at the moment the state
		// changes.
		lastVisibleItem = visibleItem;
		lastScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleItem = firstVisibleItem;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be a BaseAdapter, otherwise this cast throws ClassCastException after
		// super.setAdapter has already run.
		this.adapter = (BaseAdapter) adapter;
	}


}
