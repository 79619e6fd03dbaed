/*
 * Lets the user pick one image from the device's media store in two levels. First it lists albums,
 * then the images of the album that was tapped. loadBuckets reads every image row once at start
 * and groups them by album name into bucketList. showBucket and showBucketList switch between the
 * ListView and the GridView and set currentBucket, which the image adapter and the image click
 * both read. Back from the image grid returns to the album list, and tapping an image ends the
 * activity with RESULT_OK and the image path in the "fullPath" extra.
 */
package com.yang.module.imagepick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caltenia.yingji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册选择：先列出相册，点开一个相册后列出其中的图片，点选图片后以 fullPath 返回
 */
public class BucketSelectActivity extends Activity implements View.OnClickListener {

	private TextView mTv_pagetitle;
	private ListView mLv_buckets;
	private GridView mGv_images;

	/**
	 * Albums in the order their first image came from the cursor; filled once in onCreate before
	 * the list's adapter is set.
	 */
	private ArrayList<ImageBucket> bucketList = new ArrayList<ImageBucket>();
	/**
	 * The album whose images are shown, or null while the album list is shown; onBackPressed uses
	 * this to choose between the two levels.
	 */
	private ImageBucket currentBucket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bucketselect);
		mTv_pagetitle = (TextView) findViewById(R.id.tv_pagetitle);
		mLv_buckets = (ListView) findViewById(R.id.lv_bucketselect_buckets);
		mGv_images = (GridView) findViewById(R.id.gv_bucketselect_images);

		// Loads the albums before the adapter is created, because the adapter is not notified if
		// bucketList changes later.
		loadBuckets();
		mLv_buckets.setAdapter(new BucketAdapter());
		mLv_buckets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes bucketList directly, because BucketAdapter shows the albums
				// in that same order.
				showBucket(bucketList.get(position));
			}
		});
		mGv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// currentBucket was set by showBucket before the grid became visible, and grid
				// positions match that album's imageList.
				data.putExtra("fullPath", currentBucket.imageList.get(position).fullPath);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	// 按相册名把所有图片分组，相册按首次出现的顺序排列
	private void loadBuckets() {
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media._ID };
		// No selection and no sort order, so every external image is read in the provider's
		// default order.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				null);
		// A null cursor leaves bucketList empty, so the list simply shows no albums.
		if (cursor == null) {
			return;
		}
		// LinkedHashMap keeps the albums in first-seen order and finds an existing album by name
		// in one lookup; it also accepts a null name as a key.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		while (cursor.moveToNext()) {
			String path = cursor.getString(dataIndex);
			// Rows without a file path are skipped, since the path is what gets loaded and
			// returned.
			if (path == null) {
				continue;
			}
			String name = cursor.getString(nameIndex);
			ImageBucket bucket = buckets.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<LocalMediaItem>();
				buckets.put(name, bucket);
			}
			LocalMediaItem item = new LocalMediaItem();
			item.mediaID = cursor.getString(idIndex);
			item.fullPath = path;
			bucket.imageList.add(item);
			// count always ends equal to imageList.size(), and the album list row displays it.
			bucket.count++;
		}
		cursor.close();
		bucketList.addAll(buckets.values());
	}

	private void showBucket(ImageBucket bucket) {
		currentBucket = bucket;
		mTv_pagetitle.setText(bucket.bucketName);
		// A fresh ImageAdapter reads currentBucket, so it must be assigned first, as done above.
		mGv_images.setAdapter(new ImageAdapter());
		mLv_buckets.setVisibility(View.GONE);
		mGv_images.setVisibility(View.VISIBLE);
	}

	private void showBucketList() {
		currentBucket = null;
		mTv_pagetitle.setText(R.string.str_make_bucket_title);
		mGv_images.setVisibility(View.GONE);
		mLv_buckets.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_pageback) {
			// The header back button follows the same two-level back as the system back key.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// While images are shown, back returns to the album list instead of closing the activity.
		if (currentBucket != null) {
			showBucketList();
		} else {
			super.onBackPressed();
		}
	}

	class BucketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bucketList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BucketSelectActivity.this).inflate(R.layout.item_bucketselect_bucket,
						parent, false);
			}
			ImageBucket bucket = bucketList.get(position);
			((TextView) convertView.findViewById(R.id.tv_item_bucket_name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.tv_item_bucket_count)).setText(bucket.count + "");
			return convertView;
		}
	}

	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return currentBucket.imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return currentBucket.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BucketSelectActivity.this).inflate(R.layout.item_bucketselect_image,
						parent, false);
			}
			Glide.with(BucketSelectActivity.this).load(new File(currentBucket.imageList.get(position).fullPath))
					.centerCrop().into((ImageView) convertView);
			return convertView;
		}
	}
}
