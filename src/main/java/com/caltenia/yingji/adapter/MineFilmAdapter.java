/*
 * Shows films, each with a cover image half the screen wide at 16:9, its title and its box-office
 * count. setData replaces the list and rebinds. Row views are inflated once and reused through
 * ViewHolder.
 */
package com.caltenia.yingji.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.MainItem;

import java.util.ArrayList;

public class MineFilmAdapter extends BaseAdapter{

	Activity mContext;
	/**
	 * Empty until setData; if a null list is passed in later, it counts as zero rows.
	 */
	ArrayList<MainItem> mFilmList = new ArrayList<MainItem>();
	
	public MineFilmAdapter(Activity context){
		mContext = context;
	}

	public void setData(ArrayList<MainItem> list) {
		mFilmList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mFilmList == null ? 0 : mFilmList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or empty instead of reading from it.
		return mFilmList != null && mFilmList.size() > 0 ? mFilmList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		if( convertView == null ){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_relative_film, null);
			holder = new ViewHolder();
			holder.mIv_relative_image = (ImageView) convertView.findViewById(R.id.iv_relative_image);
			holder.mIv_reative_title = (TextView) convertView.findViewById(R.id.iv_reative_title);
			holder.mIv_reative_piaofang = (TextView) convertView.findViewById(R.id.iv_reative_piaofang);
			ViewGroup.LayoutParams vlp = holder.mIv_relative_image.getLayoutParams();
			// Sizing happens only when a view is inflated; for example, a 1080-pixel-wide screen
			// gives a 540 x 303 image.
			vlp.width = (int) (Constant.screenW / 2);
			vlp.height =(int)(vlp.width * 9/16f);
			holder.mIv_relative_image.setLayoutParams(vlp);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MainItem item = mFilmList.get(position);
		Glide.with(mContext).load(item.getTitle_image_url()).into(holder.mIv_relative_image);
		holder.mIv_reative_title.setText(item.getTitle());
		holder.mIv_reative_piaofang.setText("票房:"+item.getView_count());
		return convertView;
	}

	
	class ViewHolder{
		private ImageView mIv_relative_image ;
		private TextView mIv_reative_title ;
		private TextView mIv_reative_piaofang ;
	}
}
