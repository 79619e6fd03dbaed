/*
 * Lists friends from a list of UserInfo, binding each row's avatar, name, signature and gender
 * icon. setData swaps in a new list and rebinds. Rows are inflated once and reused through the
 * Holder kept in each view's tag.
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
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.UserInfo;
import com.umeng.socialize.utils.Log;
import com.yang.view.RoundAngleImageView;

import java.util.ArrayList;

/**
 * FriendListAdapter.java 好友列表的Adapter
 */
public class FriendListAdapter extends BaseAdapter {

	/**
	 * Empty until setData, so the list shows no rows before data arrives.
	 */
	ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
	Activity mContext;

	public FriendListAdapter(Activity context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_friend, null);
			holder.mRiv_item_friend_avatar = (RoundAngleImageView) convertView
					.findViewById(R.id.riv_item_friend_avatar);
			holder.mTv_item_friend_name = (TextView) convertView
					.findViewById(R.id.tv_item_friend_name);
			holder.mIv_item_friend_gender = (ImageView) convertView
					.findViewById(R.id.iv_item_friend_gender);
			holder.mTv_item_friend_sign = (TextView) convertView
					.findViewById(R.id.tv_item_friend_sign);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		UserInfo userInfo = userList.get(position);
		Log.e("====>", userInfo.getUser_image_url()+"");
		// The default avatar shows while Glide loads the URL.
		Glide.with(mContext).load(userInfo.getUser_image_url()).placeholder(R.drawable.common_defaultavatar).into(holder.mRiv_item_friend_avatar);
		holder.mTv_item_friend_name.setText(userInfo.getUsername());
		holder.mTv_item_friend_sign.setText(userInfo.getUser_description());
		// Only the exact value "m" picks the male icon; any other value shows the female icon, and
		// a null gender would throw here.
		if (userInfo.getUser_gender().equals("m")) {
			holder.mIv_item_friend_gender
					.setImageResource(R.drawable.common_male);
		} else {
			holder.mIv_item_friend_gender
					.setImageResource(R.drawable.common_female);
		}
		return convertView;
	}

	/**
	 * Keeps the given list itself, not a copy, and rebinds every row.
	 */
	public void setData(ArrayList<UserInfo> totalItemList) {
		this.userList = totalItemList;
		notifyDataSetChanged();
	}

	class Holder {
		RoundAngleImageView mRiv_item_friend_avatar;
		TextView mTv_item_friend_name;
		ImageView mIv_item_friend_gender;
		TextView mTv_item_friend_sign;
	}
}
