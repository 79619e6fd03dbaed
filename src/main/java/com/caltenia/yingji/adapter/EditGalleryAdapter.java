/*
 * Backs a gallery of the images being edited in one LocalYingJi. Each cell shows a 1-based index,
 * the filtered version of the image when one exists, and a cover mark. The move, cover and delete
 * controls appear only on the cell at currentSelectIndex. Each control carries its row position in
 * its tag, and onClick reads it back to change the shared editing list or cover. It then calls
 * notifyDataSetChanged so every cell is rebound. getCount reports zero until setData supplies an
 * entity with a non-empty list.
 */
package com.caltenia.yingji.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.LocalYingJi;

/**
 * EditGalleryAdapter.java
 * 编辑的Gallery的适配器
 */
public class EditGalleryAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Row whose move, cover and delete controls are visible; it is public so the owner can set it,
	 * and this class only reads it after the initial 0.
	 */
	public int currentSelectIndex = 0;
	LocalYingJi mYingji;
	Activity mContext;
	
	public EditGalleryAdapter( Activity context) {
		mContext = context;
	}
	
	/**
	 * Stores the entity whose editing list, filtered-image map and cover every later bind and
	 * click read, then rebinds all cells.
	 */
	public void setData(LocalYingJi yingji){
		mYingji = yingji;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null entity, a null list and an empty list all count as zero rows.
		return ( mYingji== null || mYingji.getEdittingImageList()==null || mYingji.getEdittingImageList().size() == 0 )? 0:mYingji.getEdittingImageList().size();
	}

	@Override
	public Object getItem(int position) {
		return mYingji.getEdittingImageList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id follows the image, so the gallery's selection moves with a reordered image.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if( convertView == null ){
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)(Constant.screenW/2), (int)((Constant.screenW*9)/32.));
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_edit_gallery, null);
			holder = new ViewHolder();
			holder.mTv_editgallery_index = (TextView)convertView.findViewById(R.id.tv_editgallery_index);
			holder.mRl_editgallery_imageparent = (RelativeLayout)convertView.findViewById(R.id.rl_editgallery_imageparent);
			holder.mIv_editgallery_image = (ImageView)convertView.findViewById(R.id.iv_editgallery_image);
			holder.mIb_editgallery_mark = (ImageButton)convertView.findViewById(R.id.ib_editgallery_mark);
			holder.mIb_editgallery_close = (ImageButton)convertView.findViewById(R.id.ib_editgallery_close);
			holder.mBtn_editgallery_forward = (TextView)convertView.findViewById(R.id.btn_editgallery_forward);
			holder.mBtn_editgallery_backward = (TextView)convertView.findViewById(R.id.btn_editgallery_backward);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The displayed index is 1-based, so position 0 shows "1".
		holder.mTv_editgallery_index.setText(""+(position+1));
		// Each control's tag is rewritten with the current position on every bind because a
		// recycled view may have belonged to another row, and onClick relies on this tag to know
		// which image to act on.
		holder.mBtn_editgallery_backward.setOnClickListener(this);
		holder.mBtn_editgallery_backward.setTag(position);
		holder.mBtn_editgallery_forward.setOnClickListener(this);
		holder.mBtn_editgallery_forward.setTag(position);
		holder.mIb_editgallery_mark.setOnClickListener(this);
		holder.mIb_editgallery_mark.setTag(position);
		holder.mIb_editgallery_close.setOnClickListener(this);
		holder.mIb_editgallery_close.setTag(position);
		// The filtered-image map is keyed by the original image string; when it has an entry for
		// this image, that entry's imageUri is shown instead of the original.
		if( mYingji.getFilteredImageMap() != null && mYingji.getFilteredImageMap().get(mYingji.getEdittingImageList().get(position)) != null ){
			Glide.with(mContext).load(mYingji.getFilteredImageMap().get(mYingji.getEdittingImageList().get(position)).imageUri).into(holder.mIv_editgallery_image);	
		}else{
			Glide.with(mContext).load(mYingji.getEdittingImageList().get(position)).into(holder.mIv_editgallery_image);	
		}
		// The cover is recognised by equality with the image string, so after a reorder the mark
		// follows the image rather than the position.
		if( mYingji.getCoverImage() != null && mYingji.getCoverImage().equals(mYingji.getEdittingImageList().get(position)) ){
			holder.mIb_editgallery_mark.setImageResource(R.drawable.edit_cover);
		}else{
			holder.mIb_editgallery_mark.setImageResource(R.drawable.edit_setcover);	
		}
		// Visibility is set in both branches so a recycled cell that was the selected row does not
		// keep its controls.
		if( currentSelectIndex == position ){
			holder.mBtn_editgallery_backward.setVisibility(View.VISIBLE);
			holder.mBtn_editgallery_forward.setVisibility(View.VISIBLE);
			holder.mIb_editgallery_mark.setVisibility(View.VISIBLE);
			holder.mIb_editgallery_close.setVisibility(View.VISIBLE);
		}else{
			holder.mBtn_editgallery_backward.setVisibility(View.INVISIBLE);
			holder.mBtn_editgallery_forward.setVisibility(View.INVISIBLE);
			holder.mIb_editgallery_mark.setVisibility(View.INVISIBLE);
			holder.mIb_editgallery_close.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder{
		TextView mTv_editgallery_index;
		RelativeLayout mRl_editgallery_imageparent;
		ImageView mIv_editgallery_image;
		ImageButton mIb_editgallery_mark;
		ImageButton mIb_editgallery_close;
		TextView mBtn_editgallery_forward;
		TextView mBtn_editgallery_backward;
		
	}
	
	@Override
	public void onClick(View v) {
		// The checks below are separate ifs, each matching one control id, so a click runs at most
		// one of them.
		int vid = v.getId();
		Integer pos = (Integer) v.getTag();
		if( vid == R.id.ib_editgallery_mark ){
			mYingji.setCoverImage(mYingji.getEdittingImageList().get(pos));
			notifyDataSetChanged();
		}
		
		// Forward swaps the image with its predecessor, e.g. [a,b,c] with pos 1 becomes [b,a,c];
		// the first image cannot move further forward.
		if (vid == R.id.btn_editgallery_forward) {
			if( pos <= 0 )
				return;
			String tempString = mYingji.getEdittingImageList().get(pos);
			mYingji.getEdittingImageList().set(pos, mYingji.getEdittingImageList().get(pos-1));
			mYingji.getEdittingImageList().set(pos-1, tempString);
			notifyDataSetChanged();
		}
		// Backward swaps the image with the next one, e.g. [a,b,c] with pos 1 becomes [a,c,b]; the
		// last image is left in place.
		if (vid == R.id.btn_editgallery_backward) {
			if( pos>=mYingji.getEdittingImageList().size()-1 )
				return;
			String tempString = mYingji.getEdittingImageList().get(pos+1);
			mYingji.getEdittingImageList().set(pos+1, mYingji.getEdittingImageList().get(pos));
			mYingji.getEdittingImageList().set(pos, tempString);
			notifyDataSetChanged();
		}
		
		if( vid == R.id.ib_editgallery_close ){
			// intValue() selects List.remove(int), which removes by index; passing the Integer
			// itself would call remove(Object) and look for an equal element instead.
			mYingji.getEdittingImageList().remove(pos.intValue());
			notifyDataSetChanged();
		}
	}

}
