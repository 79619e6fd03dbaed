/*
 * Shows one category's items as a paged list with pull-to-refresh and load-more. A pull-down
 * resets the page cursor mNext_id to 0 and calls loadData, and reaching the list's end calls
 * loadData with the current cursor. loadData sends the category and cursor to YingJiDataManager.
 * Its callbacks merge each page into totalItemList, hand the whole list to the adapter, and set
 * the empty view and both loading widgets. The view and request queue are built once and reused
 * across onCreateView calls, and onDestroy cancels and stops the queue.
 */
package com.caltenia.yingji.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.caltenia.yingji.R;
import com.caltenia.yingji.adapter.MainListAdapter;
import com.caltenia.yingji.domain.MainItem;
import com.caltenia.yingji.network.CommonPagingLoadListener;
import com.caltenia.yingji.network.YingJiDataManager;
import com.yang.view.LoadMoreListView;
import com.yang.view.OnLoadMoreListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class Fragment_MainList extends Fragment implements
		View.OnClickListener {
	private PtrClassicFrameLayout mLoad_more_list_view_ptr_frame;
	private LoadMoreListView mLoad_more_small_image_list_view;
	private RequestQueue requestQueue;
	MainListAdapter mainListAdapter;
	// page
	private int mNext_id = 0;
	private View layout_mainlist_empty;
	private TextView tv_common_empty_text;
	
	private View contentView;
	/**
	 * Holds every page loaded so far and is passed whole to the adapter; it is emptied only when a
	 * load from cursor 0 ends.
	 */
	private ArrayList<MainItem> totalItemList = new ArrayList<MainItem>();
	/**
	 * Sent to the server as a decimal string and kept across recreation under the key "category".
	 */
	private int mCategory;
	
	/**
	 * When the system recreates the fragment through this constructor, mCategory stays 0 until the
	 * saved state restores it.
	 */
	public Fragment_MainList(){}
	
	public Fragment_MainList(int category) {
		this();
		mCategory = category;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view outlives the view hierarchy, so on later calls it is detached from its
		// old parent, since a view can have only one parent.
		if(contentView == null){
			// A fragment that the system recreates gets its category back from the saved state.
			if(savedInstanceState != null) mCategory = savedInstanceState.getInt("category");
			// Each fragment owns its own queue, which onDestroy stops.
			requestQueue = Volley.newRequestQueue(getActivity());
			contentView = inflater.inflate(R.layout.fragment_mainlist, null);
			bindViews();
			bindEvent();
		}else{
			ViewGroup vgp = (ViewGroup)contentView.getParent();
			if(vgp!= null){
				vgp.removeAllViews();
			}
		}
		return contentView;
	}
	
	private void bindViews() {
		layout_mainlist_empty = contentView.findViewById(R.id.layout_mainlist_empty);
		tv_common_empty_text = (TextView)contentView.findViewById(R.id.tv_common_empty_text);
		tv_common_empty_text.setText("该分类下暂无内容");
		
		mLoad_more_list_view_ptr_frame = (PtrClassicFrameLayout)contentView.findViewById(R.id.load_more_list_view_ptr_frame);
		mLoad_more_small_image_list_view = (LoadMoreListView)contentView.findViewById(R.id.load_more_small_image_list_view);
	}

	private void bindEvent() {
		mainListAdapter = new MainListAdapter(getActivity());
		mLoad_more_small_image_list_view.setAdapter(mainListAdapter);
		mLoad_more_list_view_ptr_frame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A cursor of 0 marks a first-page load, so the success or no-more callback
				// replaces the items instead of appending.
				mNext_id=0;
				loadData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Tests the list view rather than the content argument, so a pull-down starts only
				// when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mLoad_more_small_image_list_view, header);
			}
		});

		mLoad_more_small_image_list_view
				.setOnLoadMoreListener(new OnLoadMoreListener() {
					@Override
					public void onLoadMore(LoadMoreListView listview) {
						// Uses the cursor the last successful page returned, so the next page is
						// appended.
						loadData();
					}
				});
		// auto refresh
		mLoad_more_list_view_ptr_frame.autoRefresh();
	}

	void loadData() {
		YingJiDataManager.loadYingjiList(mCategory+"", mNext_id,
				new CommonPagingLoadListener<ArrayList<MainItem>, String>() {
					@Override
					public boolean onSuccess(int next_id,
							ArrayList<MainItem> result) {
						if (result != null) {
							// Example: a refresh sets the cursor to 0, so old items are cleared;
							// if the server returns next_id 20, the next load-more sends 20 and
							// appends.
							if (mNext_id == 0) {
								totalItemList.clear();
							}

							// A null result leaves the cursor and items unchanged, but the widgets
							// below are still reset.
							mNext_id = next_id;
							totalItemList.addAll(result);
							mainListAdapter.setData(totalItemList);
						}

						mLoad_more_list_view_ptr_frame.refreshComplete();
						layout_mainlist_empty.setVisibility(View.INVISIBLE);
						// Passes false, unlike onNoMore on a later page, which passes true.
						mLoad_more_small_image_list_view.onAddMoreComplete(false);
						return true;
					}

					@Override
					public boolean onNoMore() {
						// With cursor 0 the category has no items at all, so the list is emptied
						// and the empty view shown; otherwise the loaded items stay and only
						// load-more ends.
						if (mNext_id == 0) {
							totalItemList.clear();
							mainListAdapter.setData(totalItemList);
							mLoad_more_small_image_list_view
									.onAddMoreComplete(false);

							layout_mainlist_empty
									.setVisibility(View.VISIBLE);
							tv_common_empty_text
							.setText("该分类下暂无内容");
						} else {
							mLoad_more_small_image_list_view
									.onAddMoreComplete(true);
							layout_mainlist_empty
							.setVisibility(View.INVISIBLE);
						}
						mLoad_more_list_view_ptr_frame.refreshComplete();
						return true;
					}

					@Override
					public boolean onFailed(String error) {
						mLoad_more_list_view_ptr_frame.refreshComplete();
						mLoad_more_small_image_list_view
						.onAddMoreComplete(false);
						
						// Items already loaded stay visible after a failure, and the retry message
						// appears only when nothing has loaded.
						if (totalItemList.size() > 0) {
							layout_mainlist_empty
									.setVisibility(View.INVISIBLE);
						} else {
							layout_mainlist_empty.setVisibility(View.VISIBLE);
							tv_common_empty_text
									.setText("加载失败，下拉重新加载");
						}
						// This is the only callback that returns false; what that means is up to
						// YingJiDataManager.
						return false;

					}
				}, requestQueue);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gcenter_greneral_loadingtext) {
			TextView tv = (TextView) v;
			// Retries only when the label shows the load-failed string, and it reloads with the
			// current cursor.
			if (tv.getText().equals(getString(R.string.str_yang_loadfailed))) {
				loadData();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one onCreateView reads back.
		outState.putInt("category", mCategory);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The filter accepts every request, so all pending loads are cancelled and no callback
		// touches views after destroy; the queue's threads then end.
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		requestQueue.stop();
		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

}
