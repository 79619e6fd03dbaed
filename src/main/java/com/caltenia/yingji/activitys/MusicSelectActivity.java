/*
 * Lists the bundled background tracks so one can be picked and returned to the caller.
 * prepareMusic copies each asset under music/ into Constant.music_dir once and returns file Uris
 * in sorted order. DetailActivity uses the same array, so a track's index there is its id. List
 * position 0 means no music, so position p maps to track p - 1, and the result carries both the
 * Uri and that id.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltenia.yingji.Constant;
import com.caltenia.yingji.R;
import com.caltenia.yingji.adapter.MusicSelectAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 背景音乐选择：内置音乐（assets/music/NN.name.ext）首次使用时拷贝到 Constant.music_dir
 */
public class MusicSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mLv_music_select;
	private MusicSelectAdapter musicAdapter;
	private Uri[] musicList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musicselect);
		mLv_music_select = (ListView) findViewById(R.id.lv_music_select);

		musicList = prepareMusic(this);
		musicAdapter = new MusicSelectAdapter(this, musicList);
		String current = getIntent().getStringExtra("music");
		if (current != null) {
			// The caller passes a file path; it is turned into a file Uri, the same form as the
			// list entries.
			musicAdapter.setSelectItem(Uri.fromFile(new File(current)));
		}
		mLv_music_select.setAdapter(musicAdapter);
		mLv_music_select.setOnItemClickListener(this);
	}

	/**
	 * Copies the bundled tracks into Constant.music_dir (files already there are kept) and returns
	 * their file Uris sorted by name; a track's index in this array is its background_music id.
	 */
	public static Uri[] prepareMusic(Context context) {
		String[] names;
		try {
			names = context.getAssets().list("music");
		} catch (IOException e) {
			e.printStackTrace();
			// If listing fails, the array is empty and no tracks are returned.
			names = new String[0];
		}
		// Sorting fixes the order, and so each track's index, whatever order the asset listing
		// returns.
		Arrays.sort(names);
		File dir = new File(Constant.music_dir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Uri[] list = new Uri[names.length];
		for (int i = 0; i < names.length; i++) {
			File file = new File(dir, names[i]);
			// Each name is copied only once; later calls just build Uris for the existing files.
			if (!file.exists()) {
				try {
					InputStream in = context.getAssets().open("music/" + names[i]);
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len;
					// read returns -1 at the end of the stream, so the loop copies in 8 KB chunks
					// until then.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.close();
					in.close();
				} catch (IOException e) {
					// A copy failure is only logged, and a Uri for the file is still returned.
					e.printStackTrace();
				}
			}
			list[i] = Uri.fromFile(file);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		if (position == 0) {
			// 无音乐: EditActivity reads getPath() of this Uri; an opaque Uri has a null path, which
			// clears the draft's music.
			data.putExtra("music", Uri.parse("nomusic:"));
			data.putExtra("musicID", -1);
		} else {
			// For example, position 3 returns musicList[2] with musicID 2.
			data.putExtra("music", musicList[position - 1]);
			data.putExtra("musicID", position - 1);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_pageback) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
