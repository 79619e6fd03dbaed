/*
 * Callback that LoadMoreListView runs when an idle scroll at the bottom starts a load, passing
 * that list.
 */
package com.yang.view;

public interface OnLoadMoreListener {
	void onLoadMore(LoadMoreListView loadMoreListView);
}
