/*
 * Callback pair that LoadMoreListView forwards its scroll state changes and scroll positions to.
 */
package com.yang.view;

import android.widget.AbsListView;

public interface CustomerScrollListener {
	public void onScrollStateChanged(AbsListView view, int scrollState);
	
	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount);
}
