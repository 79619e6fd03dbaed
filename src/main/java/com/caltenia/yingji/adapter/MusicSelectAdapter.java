/*
 * Backs the music picker. Row 0 is a fixed "no music" entry, and rows 1 onward map to musicList
 * shifted by one. setSelectItem records the chosen URI, with null meaning no music. getView
 * highlights the matching row with the icon and, for songs, a yellow name.
 */
package com.caltenia.yingji.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenia.yingji.R;

/**
 * MusicSelectAdapter.java
 * 音乐选择的适配器
 */
public class MusicSelectAdapter extends BaseAdapter{

	Uri[] musicList;
	Uri selectedUri;
	Context mContext;
	/**
	 * Category labels are read at position - 1, so entry i labels musicList[i].
	 */
	String[] categorys = { "浪漫","舒缓","浪漫","舒缓","愉悦","趣味","动感","浪漫","趣味","愉悦","舒缓","浪漫","舒缓","浪漫","趣味","舒缓","趣味","愉悦","趣味","舒缓","浪漫","动感","趣味"};
	
	public MusicSelectAdapter(Context context, Uri[] list) {
		this.musicList = list;
		mContext = context;
	}
	
	public void setSelectItem(Uri uri){
		selectedUri = uri;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra row holds the "no music" entry, so a null list still shows that row.
		return musicList == null ? 1 : musicList.length+1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 has no URI and returns null; for example, position 3 returns musicList[2].
		return position == 0 ? null : musicList[position-1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder ;
		if( convertView == null ){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_music_select, null);
			holder = new Holder();
			holder.mTv_item_music_name = (TextView) convertView.findViewById(R.id.tv_item_music_name);
			holder.mIv_music_icon = (ImageView) convertView.findViewById(R.id.iv_music_icon);
			holder.mTv_item_music_category = (TextView) convertView.findViewById(R.id.tv_item_music_category);
			holder.iv_item_music_nomusic = (ImageView) convertView.findViewById(R.id.iv_item_music_nomusic);
			holder.mTv_music_recommend_label = (TextView) convertView.findViewById(R.id.tv_music_recommend_label);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// Both branches set each view's visibility because recycled views move between the
		// no-music row and song rows.
		if( position == 0 ){
			holder.iv_item_music_nomusic.setVisibility(View.VISIBLE);
			holder.mIv_music_icon.setVisibility(View.INVISIBLE);
			holder.mTv_item_music_name.setText("无音乐");
			holder.mTv_item_music_name.setTextColor(mContext.getResources().getColor(android.R.color.white));
			holder.mTv_music_recommend_label.setVisibility(View.VISIBLE);
			holder.mTv_item_music_category.setVisibility(View.INVISIBLE);
			// The icon on row 0 marks no music as the current choice.
			if( selectedUri == null ){
				holder.mIv_music_icon.setVisibility(View.VISIBLE);
			}
		}else{
			holder.mTv_item_music_category.setVisibility(View.VISIBLE);
			// GONE rather than INVISIBLE, so the label takes no space on song rows.
			holder.mTv_music_recommend_label.setVisibility(View.GONE);
			holder.iv_item_music_nomusic.setVisibility(View.INVISIBLE);
			holder.mTv_item_music_name.setText(musicList[position-1].getLastPathSegment());
			holder.mTv_item_music_category.setText(categorys[position-1]);
			// equals against a null selection is false, so no song row is highlighted while no
			// music is chosen.
			if( musicList[position-1].equals(selectedUri) ){
				holder.mIv_music_icon.setVisibility(View.VISIBLE);
				holder.mTv_item_music_name.setTextColor(mContext.getResources().getColor(R.color.color_yingji_mainyellow));
			}else{
				holder.mIv_music_icon.setVisibility(View.INVISIBLE);
				holder.mTv_item_music_name.setTextColor(mContext.getResources().getColor(android.R.color.white));
			}
		}
		return convertView;
	}

	class Holder{
		private TextView mTv_item_music_name;
		private TextView mTv_music_recommend_label;
		private TextView mTv_item_music_category;
		private ImageView mIv_music_icon;
		private ImageView iv_item_music_nomusic;
	}
}
