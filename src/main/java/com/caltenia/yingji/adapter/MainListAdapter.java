/*
 * Shows the film list on the main screen. Each row has a full-width 16:9 cover, a title, the
 * author's avatar and a box-office count. Tapping a row opens DetailActivity with that row's
 * MainItem. Row sizes are worked out once, when a row view is first inflated, from the screen
 * width in Constant, and reused rows keep them.
 */
package com.caltenia.yingji.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.R;
import com.caltenia.yingji.activitys.DetailActivity;
import com.caltenia.yingji.domain.MainItem;
import com.yang.view.RoundAngleImageView;

import java.util.ArrayList;

/**
 * MainListAdapter.java 
 * 电影的列表Adapter
 */
public class MainListAdapter extends BaseAdapter {

	Activity mContext;
	ArrayList<MainItem> itemList;
	/**
	 * Held across calls, but getView reassigns it for each row before using it.
	 */
	ViewHolder holder = null;

	public MainListAdapter(Activity context) {
		mContext = context;
	}

	public void setData(ArrayList<MainItem> list) {
		itemList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// No list yet means zero rows.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		Log.i("getView", position + "");
		if (mView == null ) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.item_mainlist, null);
			holder = new ViewHolder();
			holder.mIv_item_mlist_image = (ImageView)mView.findViewById(R.id.iv_item_mlist_image);
			holder.mTv_item_mlist_title = (TextView) mView.findViewById(R.id.tv_item_mlist_title);
			holder.mCiv_mlist_avatar = (RoundAngleImageView) mView.findViewById(R.id.civ_mlist_avatar);
			holder.mTv_mlist_playtimes = (TextView) mView.findViewById(R.id.tv_mlist_playtimes);
			holder.mIv_item_mlist_play = (ImageView) mView.findViewById(R.id.iv_item_mlist_play);
			mView.setTag(holder);

			// 设置主列表row中的ImageView的size.
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) holder.mIv_item_mlist_image.getLayoutParams();
			flp.width = (int) Constant.screenW;
			// For example, a 1080-pixel-wide screen gives a 1080 x 607 image.
			flp.height =(int)( flp.width * 9/16f);
			holder.mIv_item_mlist_image.setLayoutParams(flp);
			
			// This is half the height difference between a 16:9 and a 21:9 band at full width; for
			// a width of 1080 it is (607.5 - 462.9) / 2 ≈ 72.3.
			float deltaY = Constant.screenW * 9/16f - Constant.screenW * 9/21f;
			deltaY = deltaY/2;
			FrameLayout.LayoutParams flp2 = (FrameLayout.LayoutParams) holder.mTv_item_mlist_title.getLayoutParams();
			// Centres the title inside that strip; with a 40-pixel text size the top margin is
			// (72.3 - 40) / 2 ≈ 16.
			flp2.topMargin = (int)((deltaY-holder.mTv_item_mlist_title.getTextSize())/2);
			holder.mTv_item_mlist_title.setLayoutParams(flp2);
		}else{
			holder = (ViewHolder) mView.getTag();
		}

		final MainItem item = itemList.get(position);
		
		// The listener is replaced on each bind so a reused row opens the item it now shows; item
		// is final so the inner class can capture it.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DetailActivity.class);
				intent.putExtra("item",item);
				mContext.startActivity(intent);
			}
		});

		holder.mTv_item_mlist_title.setText(item.getTitle());
		Glide.with(mContext).load(item.getTitle_image_url()).into(holder.mIv_item_mlist_image);

		Glide.with(mContext).load(item.getUser_info().getUser_image_url()).placeholder(R.drawable.common_defaultavatar).into(holder.mCiv_mlist_avatar);
		holder.mTv_mlist_playtimes.setText("票房:"+item.getView_count());

		

		return mView;
	}

	class ViewHolder {
		ImageView mIv_item_mlist_image;
		TextView mTv_item_mlist_title;
		RoundAngleImageView mCiv_mlist_avatar;
		TextView mTv_mlist_playtimes;
		ImageView mIv_item_mlist_play;
	}
}
