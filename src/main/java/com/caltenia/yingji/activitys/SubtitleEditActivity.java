/*
 * Edits one subtitle pair, Chinese and foreign text, starting from the TranslateResult passed in,
 * if any. Twenty suggestions are fetched through YingJiDataManager into an adapter that starts
 * empty, and tapping one replaces both fields with its texts. Finish returns a new TranslateResult
 * built from the fields with RESULT_OK. Back finishes without setting a result.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.caltenia.yingji.R;
import com.caltenia.yingji.adapter.TranslateAdapter;
import com.caltenia.yingji.domain.TranslateResult;
import com.caltenia.yingji.network.CommonLoadListener;
import com.caltenia.yingji.network.YingJiDataManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 字幕编辑：中英文两栏，下方列出推荐字幕，点选即填入
 */
public class SubtitleEditActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText mEt_subtitle_cn;
	private EditText mEt_subtitle_en;
	private ListView mLv_subtitle_suggest;
	private TranslateAdapter translateAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subtitleedit);
		mEt_subtitle_cn = (EditText) findViewById(R.id.et_subtitle_cn);
		mEt_subtitle_en = (EditText) findViewById(R.id.et_subtitle_en);
		mLv_subtitle_suggest = (ListView) findViewById(R.id.lv_subtitle_suggest);

		TranslateResult current = (TranslateResult) getIntent().getSerializableExtra("translateResult");
		if (current != null) {
			mEt_subtitle_cn.setText(current.cn_content);
			mEt_subtitle_en.setText(current.forigen_content);
		}

		// Starts with an empty list so the ListView has an adapter before the suggestions arrive.
		translateAdapter = new TranslateAdapter(this, new ArrayList<TranslateResult>());
		mLv_subtitle_suggest.setAdapter(translateAdapter);
		mLv_subtitle_suggest.setOnItemClickListener(this);

		// Requests 20 suggestions, and both callbacks return true. The result replaces the
		// adapter's data.
		YingJiDataManager.loadSubtitles(20, new CommonLoadListener<ArrayList<TranslateResult>, String>() {
			@Override
			public boolean onSuccess(ArrayList<TranslateResult> ret) {
				translateAdapter.setData(ret);
				return true;
			}

			@Override
			public boolean onFailed(String errorInfo) {
				// A null error message shows no toast.
				if (errorInfo != null) {
					Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		}, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's current suggestions, whose items are TranslateResult.
		TranslateResult item = (TranslateResult) translateAdapter.getItem(position);
		mEt_subtitle_cn.setText(item.cn_content);
		mEt_subtitle_en.setText(item.forigen_content);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.ibtn_pageback) {
			finish();
		}
		if (vid == R.id.tv_subtitle_finish) {
			// A fresh object made from the fields; empty fields give empty strings rather than
			// null.
			TranslateResult result = new TranslateResult();
			result.cn_content = mEt_subtitle_cn.getText().toString();
			result.forigen_content = mEt_subtitle_en.getText().toString();
			Intent data = new Intent();
			data.putExtra("translateResult", result);
			setResult(RESULT_OK, data);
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
