/*
 * Takes a title for a draft LocalYingJi and publishes it in two stages. First, each path in the
 * image list is uploaded one at a time and its returned URL is stored in the draft's upload result
 * map. Then a single publish request sends the title, the URLs joined by "|", the cover URL and
 * the music index. uploadNext drives the chain: each successful upload calls it again, and it
 * publishes once no path lacks a URL. Failures hide the dialog and toast; uploaded paths stay in
 * the map, so tapping publish again resumes from the first missing image.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.LocalYingJi;
import com.caltenia.yingji.domain.PageDO;
import com.caltenia.yingji.domain.UserInfo;
import com.caltenia.yingji.utils.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.yang.util.DialogUtil;
import com.yang.util.net.LoadManager;
import com.yang.util.net.OnRequestListener;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 发布：逐张上传最终图片，再提交标题、图片地址、封面和背景音乐
 */
public class PublishActivity extends Activity implements View.OnClickListener {

	private ImageView mIv_publish_cover;
	private EditText mEt_publish_title;
	private LocalYingJi workingJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		mIv_publish_cover = (ImageView) findViewById(R.id.iv_publish_cover);
		mEt_publish_title = (EditText) findViewById(R.id.et_publish_title);
		workingJob = (LocalYingJi) getIntent().getSerializableExtra("workingJob");
		if (workingJob.getCoverImage() != null) {
			Glide.with(this).load(new File(workingJob.getCoverImage())).into(mIv_publish_cover);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.ibtn_pageback) {
			finish();
		}
		if (vid == R.id.btn_publish) {
			String title = mEt_publish_title.getText().toString().trim();
			// The title is trimmed, so input made only of whitespace is rejected.
			if (title.length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入标题", Toast.LENGTH_SHORT).show();
				return;
			}
			workingJob.setTitle(title);
			DialogUtil.showIndeterminateDialog(this, "正在上传");
			uploadNext();
		}
	}

	// 按顺序上传尚未上传的图片，全部上传后发布
	private void uploadNext() {
		for (int i = 0; i < workingJob.getImageList().size(); i++) {
			String path = workingJob.getImageList().get(i);
			// A path counts as uploaded once the map holds a URL for it. The first missing one is
			// uploaded and the loop stops; its callback calls uploadNext again.
			if (workingJob.getUploadResultMap().get(path) == null) {
				upload(path);
				return;
			}
		}
		publish();
	}

	private void upload(final String path) {
		RequestParams params = new RequestParams();
		UserInfo info = LoginUtil.getInstance().isLogin();
		String ts = System.currentTimeMillis() / 1000 + "";
		String token = Constant.getToken(info.getUserid() + "", ts);
		params.put("token", token);
		params.put("timestamp", ts);
		params.put("user_id", info.getUserid() + "");
		try {
			// The file is attached here, so a missing image fails before any network call.
			params.put("imgupload", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			onFailed("图片不存在");
			return;
		}
		LoadManager.request(Constant.imgUploadUrl, params, new OnRequestListener() {

			@Override
			public void onRequestFinish(boolean ret, String data) {
				Log.i("upload ret:" + ret + "->", data + "");
				if (!ret) {
					onFailed("上传图片失败");
					return;
				}
				PageDO tempDO = JsonParser.parsePageDO(data);
				if (tempDO.getErrorcode() != 0) {
					onFailed("上传图片失败:" + tempDO.getMessage());
				} else {
					String imgUrl = JsonParser.parseUploadRet(data);
					// An empty URL in a success response is still treated as a failure.
					if (imgUrl.length() > 0) {
						workingJob.getUploadResultMap().put(path, imgUrl);
						uploadNext();
					} else {
						onFailed("上传图片失败");
					}
				}
			}
		}, "post", false, false);
	}

	private void publish() {
		StringBuilder imglist = new StringBuilder();
		for (int i = 0; i < workingJob.getImageList().size(); i++) {
			// Three images give "u1|u2|u3" in image-list order.
			if (i > 0) {
				imglist.append("|");
			}
			imglist.append(workingJob.getUploadResultMap().get(workingJob.getImageList().get(i)));
		}
		String coverUrl = workingJob.getUploadResultMap().get(workingJob.getCoverImage());
		// If the cover path has no uploaded URL, the first image's URL is used instead.
		if (coverUrl == null && workingJob.getImageList().size() > 0) {
			coverUrl = workingJob.getUploadResultMap().get(workingJob.getImageList().get(0));
		}
		// No music chosen sends -1, which DetailActivity treats as silence.
		int music = workingJob.getBackground_music() == null ? -1 : workingJob.getBackground_music_index();

		RequestParams params = new RequestParams();
		UserInfo info = LoginUtil.getInstance().isLogin();
		String ts = System.currentTimeMillis() / 1000 + "";
		String token = Constant.getToken(info.getUserid() + "", ts);
		params.put("token", token);
		params.put("timestamp", ts);
		params.put("user_id", info.getUserid() + "");
		params.put("title", workingJob.getTitle());
		params.put("imglist", imglist.toString());
		params.put("title_image_url", coverUrl);
		params.put("background_music", music + "");
		DialogUtil.showIndeterminateDialog(this, "正在发布");
		LoadManager.request(Constant.publishUrl, params, new OnRequestListener() {

			@Override
			public void onRequestFinish(boolean ret, String data) {
				Log.i("publish ret:" + ret + "->", data + "");
				if (!ret) {
					onFailed("发布失败");
					return;
				}
				PageDO tempDO = JsonParser.parsePageDO(data);
				if (tempDO.getErrorcode() != 0) {
					onFailed("发布失败:" + tempDO.getMessage());
					return;
				}
				String id = JsonParser.parsePublishRet(data);
				if (id.length() == 0) {
					onFailed("发布失败");
					return;
				}
				// The dialog is hidden here only on success; every failure path hides it in
				// onFailed.
				DialogUtil.hideDialog(PublishActivity.this);
				Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(PublishActivity.this, DetailActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				finish();
			}
		}, "post", false, false);
	}

	/**
	 * Shared by the upload and publish stages. It hides the progress dialog and shows the message.
	 */
	private void onFailed(String message) {
		DialogUtil.hideDialog(this);
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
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
