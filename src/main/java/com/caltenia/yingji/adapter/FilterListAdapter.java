/*
 * Supplies the filter picker rows from parallel tables: display names, preview drawables, and the
 * filter ids returned by getItemId. setSelect translates a filter id into the highlighted row, and
 * getView marks that row as selected.
 */
package com.caltenia.yingji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenia.yingji.R;

/**
 * FilterListAdapter.java
 * 滤镜列表的Adapter
 */
public class FilterListAdapter extends BaseAdapter {
	
	private Context mContext;
	private String[] filterNames = { "原图", "自动优化","黑白", "复古", "日系", "沙哈拉", "HDR"};
	/**
	 * Filter ids by row; getItemId returns these, so a row click yields the filter id rather than
	 * the row position.
	 */
	private int[] filters = {0,1,6,5,7,9,10,11};
	private int selectIndex = 0;
	
	private int[] filters_img = { R.drawable.filter_0, R.drawable.filter_1,R.drawable.filter_6, R.drawable.filter_5, R.drawable.filter_7,R.drawable.filter_9 ,R.drawable.filter_10 };

	public FilterListAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Looks up the row holding the given id, e.g. id 6 gives row 2; an unknown id falls back to
	 * row 0.
	 */
	public void setSelect(int index){
		selectIndex = 0;
		for( int i=0;i<filters.length;i++ ){
			if( index == filters[i] ){
				selectIndex = i;
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The row count follows the names table.
		return filterNames.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId( int position) {
		return filters[position];
	}

	@Override
	public View getView(int position,  View convertView,
			 ViewGroup parent) {

		ViewHolder holder = null;

		if( convertView== null ){
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_filter_list, null);
			holder = new ViewHolder();
			holder.iv_filter_img = (ImageView) convertView
					.findViewById(R.id.iv_filter_item_image);
			holder.tv_filter_name = (TextView) convertView
					.findViewById(R.id.tv_filter_item_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iv_filter_img.setImageResource(filters_img[position]);
		holder.tv_filter_name.setText(filterNames[position]);
		// Selection is set in both branches so a recycled row does not stay highlighted.
		if( selectIndex == position )
			convertView.setSelected(true);
		else
			convertView.setSelected(false);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_filter_img;
		TextView tv_filter_name;
	}
}
