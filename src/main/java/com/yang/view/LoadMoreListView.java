/*
 * Extends NormalListView into a list that asks for the next page when scrolling stops with the
 * last row on screen. onScroll records where the visible range ends, and onScrollStateChanged
 * compares that with the adapter count once scrolling is idle, then calls the OnLoadMoreListener.
 * The state field guards each request: only DONE may start a load, which switches to REFRESHING
 * and shows the loading footer. The caller must then call onAddMoreComplete to return to DONE or
 * move to LOADALL. Both scroll callbacks also forward to an optional CustomerScrollListener and
 * call the NormalListView versions.
 */
package com.yang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltenia.yingji.R;

public class LoadMoreListView extends NormalListView implements
		OnScrollListener {
	// 根据上下拉刷新状态定义的常量
	private final static int REFRESHING = 2; // 正在刷新
	private final static int LOADALL = 4; // 全部加载完成
	private final static int DONE = 3; // 刷新完成
	/**
	 * Holds one of REFRESHING, DONE or LOADALL and starts as DONE in init.
	 */
	private int state;
	// 滚动监听接口
	private CustomerScrollListener customerScrollListener;
	private LayoutInflater inflater; // 布局填充器
	private LinearLayout footView; // 页脚根布局
	// 列表中包含的组件
	private LinearLayout mLoading_linearlayout;
	private ProgressBar mGcenter_greneral_loadingprogress;
	private TextView mGcenter_greneral_loadingtext;
	// 加载更多接口（需要开发者手动实现）
	private OnLoadMoreListener onLoadMoreListener;
	private int visibleLastIndex; // 最后可见item的index

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);

		// 添加页脚
		footView = (LinearLayout) inflater.inflate(
				R.layout.gcenter_general_loading, null);
		mLoading_linearlayout = (LinearLayout) footView
				.findViewById(R.id.loading_linearlayout);
		mGcenter_greneral_loadingprogress = (ProgressBar) footView
				.findViewById(R.id.gcenter_greneral_loadingprogress);
		mGcenter_greneral_loadingtext = (TextView) footView
				.findViewById(R.id.gcenter_greneral_loadingtext);

		// Added as a non-selectable footer with no data object; since init runs in the
		// constructor, it is in place before any adapter is set.
		addFooterView(footView, null, false);
		// This is the same listener NormalListView registers, so the overrides below get the
		// events and call super to keep its tracking current.
		setOnScrollListener(this);

		state = DONE;
		changeFootViewByState();
	}

	/**
	 * 设置CustomerScrollListener 该接口可以让开发者重写OnScrollListener接口中的两个方法 方便开发者使用
	 * 
	 * @param customerScrollListener
	 *            CustomerScrollListener实例
	 */
	public void setCustomerScrollListener(
			CustomerScrollListener customerScrollListener) {
		this.customerScrollListener = customerScrollListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisiableItem, visibleItemCount, totalItemCount);
		if (customerScrollListener != null) {
			customerScrollListener.onScroll(view, firstVisiableItem,
					visibleItemCount, totalItemCount);
		}
		// One past the last visible position, for example first visible 12 with 8 rows on screen
		// gives 20.
		visibleLastIndex = firstVisiableItem + visibleItemCount; // 最后一个可见的位置
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if(customerScrollListener != null){
			customerScrollListener.onScrollStateChanged(view, scrollState);
		}
		int itemsLastIndex = getAdapter().getCount() - 1; // 数据集最后一项的索引
		// lastIndex equals the adapter count, so with 20 rows counted, a visible range of 12 to 19
		// gives 12 + 8 = 20 and matches.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		// 如果到了底部，并且滚动停止了，就加载下一页
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			if (onLoadMoreListener != null) {
				// Only DONE may start a load, so another idle stop at the bottom while REFRESHING
				// or after LOADALL does nothing.
				if(state == DONE){
					state = REFRESHING;
					changeFootViewByState();
					onLoadMoreListener.onLoadMore(this); // 加载更多
				}
			}else{
				Log.e("onScrollStateChanged", "onLoadMoreListener is null");
			}
		}
	}

	/**
	 * 设置查看更多接口 设置后滑动到底部ListView才显示底部Loading视图 否则不显示
	 * 
	 * @param onLoadMoreListener
	 *            OnLoadMoreListener实例
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
		// Passing null takes the footer out of the list.
		if(onLoadMoreListener == null){
			removeFooterView(footView);
		}
	}


	/**
	 * 完成加载更多数据后调用 loadedAll为true时显示全部加载完成 否则让footerView消失
	 */
	public void onAddMoreComplete(boolean loadedAll) {
		if(loadedAll){
			state = LOADALL;
		}else{
			state = DONE;
		}
		changeFootViewByState();
	}


	/**
	 * DONE hides the footer; REFRESHING shows it with the loading text and spinner; LOADALL shows
	 * it with the loaded-all text and no spinner.
	 */
	private void changeFootViewByState() {
		if (state == REFRESHING) {
			footView.setVisibility(View.VISIBLE);
			mGcenter_greneral_loadingtext.setText(getResources().getString(
					R.string.gcenter_str_loading));
			mGcenter_greneral_loadingprogress.setVisibility(View.VISIBLE);
		}else if(state == DONE){
			footView.setVisibility(View.GONE);
		}else if(state == LOADALL){
			footView.setVisibility(View.VISIBLE);
			mGcenter_greneral_loadingtext.setText(getResources().getString(
					R.string.gcenter_str_loadall));
			mGcenter_greneral_loadingprogress.setVisibility(View.GONE);
		}else{
			Log.i("xxx", "changeFootViewByState error state: " + state);
		}

	}
}
