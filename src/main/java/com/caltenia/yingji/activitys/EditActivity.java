/*
 * Lets the user assemble a LocalYingJi from photos, each taken with the camera or picked from the
 * album and then cropped to a 210:90 aspect before it is added to the gallery. Selecting a gallery
 * item calls refreshCurrentStatus, which shows that image's filtered copy or original, its
 * subtitle, the filter highlight and the music name. Filters and subtitles are stored in maps
 * keyed by the original image path in the editing image list, so that list is the shared source of
 * truth. Finishing redraws the preview once per image, snapshots the frame layout to out_i.jpg and
 * passes the LocalYingJi to PublishActivity. Results from camera, picker, crop, subtitle and music
 * screens all return through onActivityResult, dispatched by request code.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lightbox.android.photoprocessing.PhotoProcessing;
import com.nineoldandroids.view.ViewHelper;
import com.caltenia.yingji.CameraTipsService;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.DialogHelper;
import com.caltenia.yingji.R;
import com.caltenia.yingji.adapter.EditGalleryAdapter;
import com.caltenia.yingji.adapter.FilterListAdapter;
import com.caltenia.yingji.domain.FilteredImage;
import com.caltenia.yingji.domain.LocalYingJi;
import com.caltenia.yingji.domain.TranslateResult;
import com.yang.util.BitmapUtils;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yang.module.imagepick.BucketSelectActivity;
import com.yang.util.DialogUtil;
import com.yang.util.FileUtils;
import com.yang.view.HorizontalListView;
import com.yang.view.SlowSpeedGallery;

import java.io.File;

public class EditActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageButton mIbtn_edit_pageback;// 返回元素
	private TextView mTv_edit_pagetitle;	// 标题
	private LinearLayout mLl_edit_subtitles_parent;// 编辑字幕
	private TextView mTv_edit_subtitle;	// 字幕
	private TextView mTv_edit_subtitle_en;	// 字幕英文
	private SlowSpeedGallery mGallery_edit_imagelist;	// 图片列表
	private TextView mTv_edit_clickadd;	// 点击添加
	private HorizontalListView mHlistview_edit_filter;// 滤镜列表
	private FrameLayout mFl_edit_image_parent;// 图片容器
	private ImageView mIv_edit_image;
	/**
	 * Created lazily on the first camera launch and reused, so stopService in onActivityResult and
	 * onDestroy targets the same service intent.
	 */
	private Intent cameraTipsService;
	/**
	 * File the camera is told to write to; set before the capture starts and read when the result
	 * returns, so it is kept across recreation in onSaveInstanceState.
	 */
	private String currentPhotoPath;
	/**
	 * cropImageUri starts Crop without passing its requestCode argument, so crop results arrive
	 * under Crop.REQUEST_CROP rather than CROP_PHOTO_REQUEST_CODE.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 256;
	private static final int REQUEST_CODE_PICK_PHOTO = 257;
	private static final int CROP_PHOTO_REQUEST_CODE = 258;
	private static final int REQUEST_CODE_SELECT_SUBTITLE = 259;
	private static final int REQUEST_CODE_SELECT_MUSIC = 260;
	/**
	 * Mirrors the gallery's selected position after each refreshCurrentStatus; -1 while nothing is
	 * selected, which gates subtitle and filter actions.
	 */
	int currentImageIndex = -1;
	private LocalYingJi currentEdittingYingJi;
	EditGalleryAdapter galleryAdapter;
	private TextView mTv_edit_musicname;
	FilterListAdapter filterListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_edit);
		super.onCreate(savedInstanceState);
		// 0 opens the camera, 1 the album picker; any other value, including the default -1, opens
		// nothing automatically.
		openMode = getIntent().getIntExtra("openMode", -1);
		currentEdittingYingJi = new LocalYingJi(System.currentTimeMillis());
		bindViews();
		bindData();
		// The gallery is still empty here, so this pass only hides the subtitle panel.
		refreshCurrentStatus();
		// The camera may outlive this activity; its photo path comes back with the saved state.
		if (savedInstanceState != null) currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
		// The photo source chosen by openMode (0 camera, 1 album) opens automatically only on the
		// first start while the list is empty.
		if (savedInstanceState == null && currentEdittingYingJi.getEdittingImageList().size() <= 0) {
			if (openMode == 0) {
				gotoTakePhoto();
			} else if (openMode == 1) {
				gotoPicPhoto();
			}
		}
		PushAgent.getInstance(this).onAppStart();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onActivityResult find the captured photo even if the activity was recreated while
		// the camera was in front.
		outState.putString("currentPhotoPath", currentPhotoPath);
	}
	private void bindViews() {
		mIbtn_edit_pageback = (ImageButton) findViewById(R.id.ibtn_edit_pageback);
		mTv_edit_pagetitle = (TextView) findViewById(R.id.tv_edit_pagetitle);
		mFl_edit_image_parent = (FrameLayout) findViewById(R.id.fl_edit_image_parent);
		mIv_edit_image = (ImageView) findViewById(R.id.iv_edit_image);
		mLl_edit_subtitles_parent = (LinearLayout) findViewById(R.id.ll_edit_subtitles_parent);
		mTv_edit_subtitle = (TextView) findViewById(R.id.tv_edit_subtitle);
		mTv_edit_subtitle.getPaint().setFakeBoldText(true);
		mTv_edit_subtitle_en = (TextView) findViewById(R.id.tv_edit_subtitle_en);
		mGallery_edit_imagelist = (SlowSpeedGallery) findViewById(R.id.gallery_edit_imagelist);
		mTv_edit_clickadd = (TextView) findViewById(R.id.tv_edit_clickadd);
		mHlistview_edit_filter = (HorizontalListView) findViewById(R.id.hlistview_edit_filter);
		mTv_edit_musicname = (TextView) findViewById(R.id.tv_edit_musicname);
	}
	private void bindData() {
		// The adapter reads from the same LocalYingJi, so appending to its editing image list and
		// calling notifyDataSetChanged is enough to show a new image.
		galleryAdapter = new EditGalleryAdapter(this);
		galleryAdapter.setData(currentEdittingYingJi);
		mGallery_edit_imagelist.setAdapter(galleryAdapter);
		// Any selection change, including losing the selection, reloads preview, subtitle, filter
		// highlight and music label.
		mGallery_edit_imagelist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshCurrentStatus();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				refreshCurrentStatus();
			}
		});
		filterListAdapter = new FilterListAdapter(this);
		mHlistview_edit_filter.setAdapter(filterListAdapter);
		mHlistview_edit_filter.setOnItemClickListener(this);
	}
	/**
	 * Returns early in effect when no item is selected: only the subtitle panel is hidden and the
	 * preview keeps whatever it showed before.
	 */
	private void refreshCurrentStatus() {
		currentImageIndex = mGallery_edit_imagelist.getSelectedItemPosition();
		String currImg = (String) mGallery_edit_imagelist.getSelectedItem();
		if (currImg == null) {
			mLl_edit_subtitles_parent.setVisibility(View.INVISIBLE);
		}
		else {
			mLl_edit_subtitles_parent.setVisibility(View.VISIBLE);
			// A filtered copy takes precedence over the original, and its stored filterIndex
			// restores the highlighted filter; without one, filter 0 is highlighted.
			if (currImg != null && currentEdittingYingJi.getFilteredImageMap().get(currImg) != null) {
				Glide.with(EditActivity.this).load(currentEdittingYingJi.getFilteredImageMap().get(currImg).imageUri)
						.into(mIv_edit_image);
				int ind = currentEdittingYingJi.getFilteredImageMap().get(currImg).filterIndex;
				filterListAdapter.setSelect(ind);
			}
			else {
				Glide.with(EditActivity.this).load(currImg).into(mIv_edit_image);
				filterListAdapter.setSelect(0);
			}
			/************************* 处理字符显示 *******************************/
			mTv_edit_subtitle.setVisibility(View.VISIBLE);
			mTv_edit_subtitle_en.setVisibility(View.VISIBLE);
			// Without a stored subtitle the default strings act as placeholders, which the finish
			// step recognises and hides.
			if (currentEdittingYingJi.getSubtitleMap().get(currImg) != null) {
				mTv_edit_subtitle.setText(currentEdittingYingJi.getSubtitleMap().get(currImg).cn_content);
				mTv_edit_subtitle_en.setText(currentEdittingYingJi.getSubtitleMap().get(currImg).forigen_content);
			}
			else {
				mTv_edit_subtitle.setText(getString(R.string.str_yang_default_subtitle));
				mTv_edit_subtitle_en.setText(getString(R.string.str_yang_default_subtitle_en));
			}
			// Tells the gallery adapter which thumbnail to mark as current.
			galleryAdapter.currentSelectIndex = currentImageIndex;
			galleryAdapter.notifyDataSetChanged();
			if (currentEdittingYingJi.getBackground_music() != null) {
				mTv_edit_musicname.setVisibility(View.VISIBLE);
				// Shows the part of the file name between the first and last dot, e.g.
				// "03.Song.mp3" gives "Song".
				String musicName = new File(currentEdittingYingJi.getBackground_music()).getName();
				mTv_edit_musicname.setText(musicName.subSequence(musicName.indexOf(".") + 1,
						musicName.lastIndexOf(".")));
			}
			else {
				mTv_edit_musicname.setVisibility(View.INVISIBLE);
			}
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onClick(View v) {
		final int vid = v.getId();
		if (vid == R.id.ibtn_edit_pageback) {
			// Back leaves the editor without publishing.
			cleanAllImage();
			finish();
		}
		if (vid == R.id.tv_edit_finish) {
			// Finish does nothing until at least one image has been added.
			if (currentEdittingYingJi.getEdittingImageList().size() < 1) {
				return;
			}
			// The frames of an earlier 完成 are replaced, not added to.
			currentEdittingYingJi.getImageList().clear();
			// Each pass puts one frame into the live preview and snapshots it, so the output
			// matches the on-screen layout sized in onResume.
			for (int i = 0; i < currentEdittingYingJi.getEdittingImageList().size(); i++) {
				/******************************* 加载图片 *****************************************************/
				if (currentEdittingYingJi.getFilteredImageMap().get(currentEdittingYingJi.getEdittingImageList().get(i)) != null) {
					// setImageURI decodes on the calling thread, so the image is already in the
					// view when the snapshot is taken a few lines below.
					mIv_edit_image.setImageURI(Uri.fromFile(new File(currentEdittingYingJi.getFilteredImageMap()
							.get(currentEdittingYingJi.getEdittingImageList().get(i)).imageUri)));
				}
				else {
					mIv_edit_image.setImageURI(Uri.fromFile(new File(currentEdittingYingJi.getEdittingImageList().get(i))));
				}
				/******************************* 加载字幕 *****************************************************/
				if (currentEdittingYingJi.getSubtitleMap().get(currentEdittingYingJi.getEdittingImageList().get(i)) != null) {
					mTv_edit_subtitle.setText(currentEdittingYingJi.getSubtitleMap()
							.get(currentEdittingYingJi.getEdittingImageList().get(i)).cn_content);
					mTv_edit_subtitle_en.setText(currentEdittingYingJi.getSubtitleMap()
							.get(currentEdittingYingJi.getEdittingImageList().get(i)).forigen_content);
				}
				else {
					mTv_edit_subtitle.setText(getString(R.string.str_yang_default_subtitle));
					mTv_edit_subtitle_en.setText(getString(R.string.str_yang_default_subtitle_en));
				}
				// A subtitle still at its default text is hidden, so the exported image carries no
				// placeholder caption; any other subtitle is shown.
				if (mTv_edit_subtitle.getText().equals(getString(R.string.str_yang_default_subtitle))) {
					mTv_edit_subtitle.setVisibility(View.INVISIBLE);
					mTv_edit_subtitle_en.setVisibility(View.INVISIBLE);
				} else {
					mTv_edit_subtitle.setVisibility(View.VISIBLE);
					mTv_edit_subtitle_en.setVisibility(View.VISIBLE);
				}
				/******************************* 解决截图时背景色期望就不对的问题 *****************************************************/
				Drawable bg = mLl_edit_subtitles_parent.getBackground();
				mLl_edit_subtitles_parent.setBackgroundDrawable(null);
				/******************************* 保存图片 *****************************************************/
				Bitmap bmp = BitmapUtils.getBitmapFromView(findViewById(R.id.fl_edit_image_parent));
				// Restoring right after the snapshot keeps the on-screen panel looking unchanged
				// to the user.
				mLl_edit_subtitles_parent.setBackgroundDrawable(bg);
				// E.g. the first image becomes workingPath + "out_0.jpg"; a second finish writes
				// the same names again.
				String finalUriI = currentEdittingYingJi.getWorkingPath() + "out_" + i + ".jpg";
				BitmapUtils.saveBitmap(bmp, finalUriI);
				// The snapshot bitmap is no longer needed once written to disk.
				bmp.recycle();
				// add(i, ...) inserts at position i; the list was emptied above, so output file i
				// ends up at index i.
				currentEdittingYingJi.getImageList().add(i, finalUriI);
			}
			// Called only after the final image list is fully rebuilt.
			currentEdittingYingJi.refreshCoverFromFinal();
			Intent intent = new Intent(this, PublishActivity.class);
			// The whole LocalYingJi travels as an intent extra under "workingJob".
			intent.putExtra("workingJob", currentEdittingYingJi);
			startActivity(intent);
		}
		if (vid == R.id.ll_edit_subtitles_parent) {
			// Passes the selected image's current subtitle, or null if it has none; the result is
			// stored in onActivityResult.
			if (currentImageIndex >= 0) {
				String image = currentEdittingYingJi.getEdittingImageList().get(currentImageIndex);
				Intent intent = new Intent(this, SubtitleEditActivity.class);
				intent.putExtra("translateResult", currentEdittingYingJi.getSubtitleMap().get(image));
				startActivityForResult(intent, REQUEST_CODE_SELECT_SUBTITLE);
			}
		}
		if (vid == R.id.tv_edit_clickadd) {
			addImage();
		}
		if (vid == R.id.ibtn_edit_music) {
			Intent intent = new Intent(this, MusicSelectActivity.class);
			// The current music path, possibly null, goes to the music screen under "music".
			intent.putExtra("music", currentEdittingYingJi.getBackground_music());
			startActivityForResult(intent, REQUEST_CODE_SELECT_MUSIC);
		}
	}
	private void cleanAllImage() {
	}
	private void addImage() {
		// The tapped option's view tag selects the action: 0 camera, 1 album, 2 cancel, for which
		// nothing is done here.
		DialogHelper.showPopupWindow(EditActivity.this, new String[] { "拍照", "相册", "取消" }, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String vtag = v.getTag().toString();
				if (Integer.valueOf(vtag) == 0) {
					gotoTakePhoto();
				}
				if (Integer.valueOf(vtag) == 1) {
					gotoPicPhoto();
				}
				if (Integer.valueOf(vtag) == 2) {
				}
			}
		}, mTv_edit_clickadd);
	}
	/**
	 * Same background-off snapshot sequence as the finish step, applied to the current preview and
	 * written to a fixed path.
	 */
	private void saveImage() {
		/******************************* 截图 *****************************************************/
		Drawable bg = mLl_edit_subtitles_parent.getBackground();
		mLl_edit_subtitles_parent.setBackgroundDrawable(null);
		Bitmap bmp = BitmapUtils.getBitmapFromView(findViewById(R.id.fl_edit_image_parent));
		mLl_edit_subtitles_parent.setBackgroundDrawable(bg);
		BitmapUtils.saveBitmap(bmp, "sdcard/view.jpg");
	}
	public void gotoTakePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Timestamped name under the picture cache directory; the parent is created first because
		// the camera writes straight to this file.
		currentPhotoPath = Constant.cachePath + Constant.PIC_DIR + "/" + System.currentTimeMillis() + ".JPG";
		File file = new File(currentPhotoPath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Log.i(currentPhotoPath, currentPhotoPath);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);
		if (cameraTipsService == null) {
			cameraTipsService = new Intent(getApplicationContext(), CameraTipsService.class);
		}
		// The tips service runs alongside the camera and is stopped when any result comes back.
		startService(cameraTipsService);
	}
	public void gotoPicPhoto() {
		Intent intent = new Intent(getApplicationContext(), BucketSelectActivity.class);
		startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stopped on every result, not only the camera's; stopService on a service that is not
		// running has no effect.
		if (cameraTipsService != null) {
			stopService(cameraTipsService);
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
				// The capture is cropped in place (replaceOri true), overwriting the photo;
				// cropImageUri does not use the 1024 and 576 arguments, and the shape comes from
				// the 210:90 aspect.
				cropImageUri(Uri.fromFile(new File(currentPhotoPath)), 1024, 576, CROP_PHOTO_REQUEST_CODE, true);
			}
			// The cropped image is appended and then selected, e.g. the third image added gives
			// setSelection(2).
			if (requestCode == Crop.REQUEST_CROP) {
				Uri imgData = Crop.getOutput(data);
				currentEdittingYingJi.getEdittingImageList().add(imgData.getPath());
				galleryAdapter.notifyDataSetChanged();
				refreshCurrentStatus();
				mGallery_edit_imagelist.setSelection(currentEdittingYingJi.getEdittingImageList().size() - 1, true);
			}
			if (requestCode == REQUEST_CODE_PICK_PHOTO) {
				// The picker returns either a fullPath extra or a content Uri; the Uri is turned
				// into a file path via the MediaStore DATA column, and album images are cropped
				// into a new file so the source stays untouched.
				String fullPath = data.getStringExtra("fullPath");
				if (fullPath != null && fullPath.length() > 0) {
					cropImageUri(Uri.fromFile(new File(fullPath)), 1024, 576, CROP_PHOTO_REQUEST_CODE, false);
				} else {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String picturePath = cursor.getString(columnIndex);
						cursor.close();
						Log.i("pick photo", picturePath + "");
						cropImageUri(Uri.fromFile(new File(picturePath)), 1024, 576, CROP_PHOTO_REQUEST_CODE, false);
					}
				}
			}
			if (requestCode == REQUEST_CODE_SELECT_SUBTITLE) {
				TranslateResult ret = (TranslateResult) data.getSerializableExtra("translateResult");
				if (ret != null) {
					// Stored under the path at currentImageIndex, which is the image that was
					// selected when the subtitle editor opened as long as the selection did not
					// change meanwhile.
					currentEdittingYingJi.getSubtitleMap().put(
							currentEdittingYingJi.getEdittingImageList().get(currentImageIndex), ret);
					galleryAdapter.notifyDataSetChanged();
					refreshCurrentStatus();
				}
			}
			if (requestCode == REQUEST_CODE_SELECT_MUSIC) {
				// Saves the chosen music path and its numeric id, which is 99999 when the result
				// carries no "musicID".
				currentEdittingYingJi.setBackground_music(((Uri) data.getParcelableExtra("music")).getPath());
				int currentMusicID = data.getIntExtra("musicID", 99999);
				currentEdittingYingJi.setBackground_music_index(currentMusicID);
				refreshCurrentStatus();
			}
		} else {
			// A cancelled or failed result with no images yet closes the editor, so backing out of
			// the automatic first camera or album launch returns to the caller.
			if (currentEdittingYingJi.getEdittingImageList() == null
					|| currentEdittingYingJi.getEdittingImageList().isEmpty()) {
				finish();
			}
		}
	}
	private int openMode = -1;
	/**
	 * replaceOri true makes Crop overwrite its source; false writes to a new timestamped file in
	 * the picture cache. 210:90 reduces to 7:3.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode, boolean replaceOri) {
		if (replaceOri) {
			new Crop(uri).output(uri).withAspect(210, 90).start(this);
		} else {
			String outPath = Constant.cachePath + Constant.PIC_DIR + "/" + System.currentTimeMillis() + ".JPG";
			File file = new File(outPath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			new Crop(uri).output(Uri.fromFile(file)).withAspect(210, 90).start(this);
		}
	}
	private String[] filterNames = new String[] { "原图", "自动优化", "黑白", "复古", "日系", "沙哈拉", "HDR" };
	private int[] filters = new int[] { 0, 1, 6, 5, 7, 9, 10, 11 };
	private int[] filters_img = new int[] { R.drawable.filter_0, R.drawable.filter_1, R.drawable.filter_6,
			R.drawable.filter_5, R.drawable.filter_7, R.drawable.filter_9, R.drawable.filter_10 };
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list item id is used as the filter index, and 0 is treated as the original image.
		filterCurrentImage((int) id);
	}
	/**
	 * Filters always start from the original path, not the filtered copy, so choosing a second
	 * filter replaces the first instead of stacking on it.
	 */
	private void filterCurrentImage(final int filterIndex) {
		if (currentImageIndex >= 0) {
			if (filterIndex == 0) {
				FilteredImage filtered = currentEdittingYingJi.getFilteredImageMap()
						.get(currentEdittingYingJi.getEdittingImageList().get(currentImageIndex));
				// the image may not have been filtered yet
				if (filtered != null) {
					// Deletes the filtered copy's file before its map entry is dropped, so the
					// preview falls back to the original.
					FileUtils.deleteFile(filtered.imageUri);
				}
				currentEdittingYingJi.getFilteredImageMap().remove(
						currentEdittingYingJi.getEdittingImageList().get(currentImageIndex));
				refreshCurrentStatus();
			} else {
				// The wait dialog is hidden on both the success and the OutOfMemoryError path
				// below.
				DialogUtil.showIndeterminateDialog(EditActivity.this, "请稍后");
				Glide.with(EditActivity.this)
						.load(currentEdittingYingJi.getEdittingImageList().get(currentImageIndex)).asBitmap()
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(final Bitmap bitmap,
									GlideAnimation<? super Bitmap> animation) {
								// Filtering and saving run on a worker thread so the UI thread
								// stays responsive during processing.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// A full-size bitmap may exhaust memory here; the
											// catch below only closes the dialog, leaving the
											// image and map unchanged.
											Bitmap tempBmp = PhotoProcessing.filterPhoto(bitmap, filterIndex);
											String outPath = Constant.cachePath + Constant.PIC_DIR + "/"
													+ System.currentTimeMillis() + ".JPG";
											BitmapUtils.saveBitmap(tempBmp, outPath);
											// The key is read from currentImageIndex when this
											// worker runs, after the bitmap has loaded.
											currentEdittingYingJi.getFilteredImageMap().put(
													currentEdittingYingJi.getEdittingImageList().get(currentImageIndex),
													new FilteredImage(filterIndex, outPath));
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// View updates are posted back to the UI thread,
													// since this code runs on the worker.
													refreshCurrentStatus();
													DialogUtil.hideDialog(EditActivity.this);
												}
											});
										} catch (OutOfMemoryError e) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													DialogUtil.hideDialog(EditActivity.this);
												}
											});
										}
									}
								}).start();
							}
						});
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Posted so it runs once the layout is attached. The image view is fixed at 1024x439,
		// close to the 7:3 crop (1024*90/210 is about 438.9), and scaled by screen width over
		// 1024, e.g. 2048 gives 2.0.
		mFl_edit_image_parent.post(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mIv_edit_image
						.getLayoutParams();
				flp.width = 1024;
				flp.height = 439;
				mIv_edit_image.setLayoutParams(flp);
				float xRatio = Constant.screenW / 1024;
				ViewHelper.setScaleX(mIv_edit_image, xRatio);
				ViewHelper.setScaleY(mIv_edit_image, xRatio);
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mFl_edit_image_parent
						.getLayoutParams();
				// The frame is 16:9 of the screen width, e.g. a 1080-wide screen gives (int) 607.5
				// = 607.
				llp.height = (int) (Constant.screenW * 9.0F / 16.0F);
				mFl_edit_image_parent.setLayoutParams(llp);
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Stops the tips service in case the activity ends before any result arrived.
		if (cameraTipsService != null) {
			stopService(cameraTipsService);
		}
		cleanAllImage();
		// Pairs with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
		super.onDestroy();
	}
}
