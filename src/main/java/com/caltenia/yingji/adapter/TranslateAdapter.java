/*
 * Shows a list of TranslateResult pairs as rows, each with the Chinese text and the foreign text
 * in two TextViews. The adapter keeps the very list object it is given, so count, lookup and
 * binding all read that list. setData swaps the list and calls notifyDataSetChanged so the
 * attached view redraws.
 */
package com.caltenia.yingji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.TranslateResult;

import java.util.ArrayList;

public class TranslateAdapter extends BaseAdapter {
	
	Context mContext; 
	ArrayList<TranslateResult> defaultTranslateList = new ArrayList<TranslateResult>();
	
	public TranslateAdapter(Context context,ArrayList<TranslateResult> list){
		mContext = context;
		defaultTranslateList = list;
	}
	
	public void setData(ArrayList<TranslateResult> list){
		defaultTranslateList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return defaultTranslateList.size();
	}

	@Override
	public Object getItem(int position) {
		return defaultTranslateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a new row inflates the layout and looks up its TextViews; a recycled row gets them
		// from the Holder stored in its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_defaulttranslate, null);
			holder = new Holder();
			holder.tv_cn = (TextView)convertView.findViewById(R.id.tv_item_translate_cn);
			holder.tv_forigen = (TextView)convertView.findViewById(R.id.tv_item_translate_forigen);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		TranslateResult bean = defaultTranslateList.get(position);
		holder.tv_cn.setText(bean.cn_content);
		holder.tv_forigen.setText(bean.forigen_content);
		return convertView;
	}
	
	class Holder{
		TextView tv_cn;
		TextView tv_forigen;
	}

}
