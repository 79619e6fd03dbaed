/*
 * Shows one album. It takes the item or the id from the intent and fills the header from the list
 * item at once. It then fetches the full detail and hands it to a PlayerController, which was
 * built with mHandler and whose image, caption and completion messages are handled there on the
 * main looper. A looping MediaPlayer plays the bundled track chosen by index, and pause, resume
 * and replay keep it in step with the controller. The async callbacks, lifecycle methods and click
 * handler share mDetail, mDetail's favourite state, mUserPaused and mDestroyed. The playback,
 * favourite and long-picture buttons act only once mDetail is set.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.DetailItem;
import com.caltenia.yingji.domain.ListPageDO;
import com.caltenia.yingji.domain.MainItem;
import com.caltenia.yingji.domain.UserInfo;
import com.caltenia.yingji.player.PlayerController;
import com.caltenia.yingji.utils.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.yang.util.DialogUtil;
import com.yang.util.net.LoadManager;
import com.yang.util.net.OnRequestListener;
import com.yang.view.RoundAngleImageView;


/**
 * 影集详情：播放图片、弹幕、背景音乐，收藏，长图
 */
public class DetailActivity extends Activity implements View.OnClickListener {

	/**
	 * List item passed in the intent. It is null when the screen is opened by id alone, as
	 * PublishActivity does after publishing.
	 */
	private MainItem mItem;
	private String mId;
	private DetailItem mDetail;
	private PlayerController mController;
	private MediaPlayer mMusicPlayer;
	private Bitmap mAvatarBmp;
	/**
	 * Set and cleared by the pause button and cleared by replay. onResume and startMusic check it,
	 * so returning to the screen or finishing the load never overrides an explicit pause.
	 */
	private boolean mUserPaused = false;
	/**
	 * Set first in onDestroy. The handler, network and long-picture callbacks check it and return
	 * early, so late results never touch views after destruction.
	 */
	private boolean mDestroyed = false;

	private TextView mTv_detail_title;
	private ImageView mIv_detail_image;
	private TextView mTv_detail_loading;
	private TextView mTv_detail_index;
	/**
	 * Three caption rows, addressed as 1 to 3 by the arg1 of MSG_ADD_TANMU.
	 */
	private TextView[] mTanmuRows = new TextView[3];
	private Button mBtn_detail_replay;
	private Button mBtn_detail_pause;
	private Button mBtn_detail_fav;
	private RoundAngleImageView mRiv_detail_avatar;
	private TextView mTv_detail_author;
	private TextView mTv_detail_piaofang;
	private View mSv_detail_longpic;
	private ImageView mIv_detail_longpic;

	/**
	 * Bound to the main looper, so controller messages update views on the UI thread whichever
	 * thread posts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (mDestroyed)
				return;
			switch (msg.what) {
			case PlayerController.MSG_CHANGE_IMAGE:
				// msg.obj is a file path. If decoding fails, the previous picture stays but the
				// counter and captions still advance.
				Bitmap bmp = BitmapFactory.decodeFile((String) msg.obj);
				if (bmp != null) {
					mIv_detail_image.setImageBitmap(bmp);
				}
				mTv_detail_loading.setVisibility(View.GONE);
				mBtn_detail_replay.setVisibility(View.GONE);
				// arg1 is zero-based, so index 0 of a 5-image album shows "1/5". mDetail is set
				// before the controller receives any data, so it is non-null here.
				mTv_detail_index.setText((msg.arg1 + 1) + "/" + mDetail.yingji_image_urlList.size());
				// Captions belong to one image, so they are cleared on each change.
				for (TextView tv : mTanmuRows) {
					tv.setText("");
				}
				break;
			case PlayerController.MSG_ADD_TANMU:
				// Row numbers outside 1..3 are ignored; arg1 = 4 drops the text.
				if (msg.arg1 >= 1 && msg.arg1 <= 3) {
					mTanmuRows[msg.arg1 - 1].setText((String) msg.obj);
				}
				break;
			case PlayerController.MSG_COMPLETE_IMAGE:
				// The replay button doubles as the finished flag that resumePlay checks, so the
				// music stays silent until replay.
				mBtn_detail_replay.setVisibility(View.VISIBLE);
				if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
					mMusicPlayer.pause();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An item extra takes precedence, and the id extra is read only when there is no item.
		// With neither, the activity finishes before inflating any layout.
		mItem = (MainItem) getIntent().getSerializableExtra("item");
		mId = mItem != null ? mItem.getId() : getIntent().getStringExtra("id");
		if (mId == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_detail);
		bindViews();
		// Created before loadDetail, because the load callback calls setData and prepare on it.
		mController = new PlayerController(mHandler);
		// Shows the header immediately; loadDetail fills it again from the fetched mainItem.
		if (mItem != null) {
			showItem(mItem);
		}
		loadDetail();
	}

	private void bindViews() {
		mTv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		mIv_detail_image = (ImageView) findViewById(R.id.iv_detail_image);
		mTv_detail_loading = (TextView) findViewById(R.id.tv_detail_loading);
		mTv_detail_index = (TextView) findViewById(R.id.tv_detail_index);
		mTanmuRows[0] = (TextView) findViewById(R.id.tv_detail_tanmu1);
		mTanmuRows[1] = (TextView) findViewById(R.id.tv_detail_tanmu2);
		mTanmuRows[2] = (TextView) findViewById(R.id.tv_detail_tanmu3);
		mBtn_detail_replay = (Button) findViewById(R.id.btn_detail_replay);
		mBtn_detail_pause = (Button) findViewById(R.id.btn_detail_pause);
		mBtn_detail_fav = (Button) findViewById(R.id.btn_detail_fav);
		mRiv_detail_avatar = (RoundAngleImageView) findViewById(R.id.riv_detail_avatar);
		mTv_detail_author = (TextView) findViewById(R.id.tv_detail_author);
		mTv_detail_piaofang = (TextView) findViewById(R.id.tv_detail_piaofang);
		mSv_detail_longpic = findViewById(R.id.sv_detail_longpic);
		mIv_detail_longpic = (ImageView) findViewById(R.id.iv_detail_longpic);
	}

	private void showItem(MainItem item) {
		mTv_detail_title.setText(item.getTitle());
		mTv_detail_piaofang.setText("票房:" + item.getView_count());
		UserInfo author = item.getUser_info();
		if (author != null) {
			mTv_detail_author.setText(author.getUsername());
			// Loaded as a Bitmap into a SimpleTarget so it is also kept in mAvatarBmp for
			// createLongPic.
			Glide.with(this).load(author.getUser_image_url()).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					mAvatarBmp = resource;
					mRiv_detail_avatar.setImageBitmap(resource);
				}
			});
		}
	}

	private void showFavState() {
		// Only user_isfavorite == 1 counts as favourited; any other value, or no detail yet, shows
		// the plain label.
		mBtn_detail_fav.setText(mDetail != null && mDetail.user_isfavorite == 1 ? "已收藏" : "收藏");
	}

	// 加载影集详情 get_detail
	void loadDetail() {
		UserInfo myInfo = LoginUtil.getInstance().isLogin();
		RequestParams params = new RequestParams();
		// Timestamp in whole seconds. The same ts is sent and used to compute the token, so the
		// two match.
		String ts = "" + (System.currentTimeMillis() / 1000);
		params.put("id", mId);
		params.put("user_id", "" + myInfo.getUserid());
		params.put("token", Constant.getToken(myInfo.getUserid() + "", ts));
		params.put("timestamp", ts);
		// Parameters go in the query string and the call is a GET with no body params.
		LoadManager.request(Constant.detailUrl + "?" + params.toString(), null, new OnRequestListener() {
			public void onRequestFinish(boolean ret, String data) {
				Log.e("-->get detail =", data + "");
				if (mDestroyed)
					return;
				ListPageDO tempDO = JsonParser.parsePageDO(data);
				// The detail is parsed only when the request succeeded and errorcode is 0;
				// anything else becomes null.
				DetailItem detail = ret && tempDO.getErrorcode() == 0 ? JsonParser.parseDetail(data) : null;
				// A detail without images counts as a failure. mDetail stays null, so tapping the
				// loading text retries.
				if (detail == null || detail.yingji_image_urlList == null || detail.yingji_image_urlList.size() <= 0) {
					mTv_detail_loading.setText(R.string.str_yang_loadfailed);
					Toast.makeText(DetailActivity.this, "加载失败:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				mDetail = detail;
				showItem(mDetail.mainItem);
				showFavState();
				// setData must precede prepare.
				mController.setData(mDetail);
				mController.prepare();
				int music = mDetail.mainItem.getBackground_music();
				// A negative value in the fetched detail falls back to the list item's. For
				// example, detail -1 and item 2 plays track 2, while both negative means no music.
				if (music < 0 && mItem != null) {
					music = mItem.getBackground_music();
				}
				startMusic(music);
			}
		}, "get", false, false);
	}

	/** 播放内置的第index首背景音乐（编号同选音乐页） */
	private void startMusic(int index) {
		// A negative index means no music, matching the -1 that MusicSelectActivity returns for
		// none.
		if (index < 0)
			return;
		try {
			// The index is a position in prepareMusic's name-sorted array; an out-of-range index
			// plays nothing.
			Uri[] tracks = MusicSelectActivity.prepareMusic(this);
			if (index >= tracks.length)
				return;
			mMusicPlayer = new MediaPlayer();
			mMusicPlayer.setDataSource(this, tracks[index]);
			mMusicPlayer.setLooping(true);
			mMusicPlayer.prepare();
			// If the user paused before the load finished, the player is prepared but not started;
			// resumePlay starts it later.
			if (!mUserPaused) {
				mMusicPlayer.start();
			}
		} catch (Exception e) {
			// Setup failures are only logged, and the album still plays without music.
			Log.e("DetailActivity", "music " + index + ": " + e);
		}
	}

	private void pausePlay() {
		mController.pause();
		if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
			mMusicPlayer.pause();
		}
	}

	private void resumePlay() {
		mController.resume();
		// Music restarts only while the album is unfinished, that is, while the replay button is
		// hidden.
		if (mMusicPlayer != null && !mMusicPlayer.isPlaying() && mBtn_detail_replay.getVisibility() != View.VISIBLE) {
			mMusicPlayer.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onPause always pauses, but onResume resumes only if the user had not paused explicitly.
		if (!mUserPaused) {
			resumePlay();
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		pausePlay();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		// A null token removes every pending message and callback of this handler.
		mHandler.removeCallbacksAndMessages(null);
		if (mController != null) {
			mController.exitAll();
		}
		if (mMusicPlayer != null) {
			mMusicPlayer.release();
			// Nulled so any later pausePlay or resumePlay skips the released player.
			mMusicPlayer = null;
		}
		// Closes a long-picture progress dialog left open by destruction.
		DialogUtil.hideDialog(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_detail_back) {
			finish();
			return;
		}
		// Retry is offered only while no detail has loaded.
		if (vid == R.id.tv_detail_loading && mDetail == null) {
			mTv_detail_loading.setText(R.string.str_yang_loading);
			loadDetail();
			return;
		}
		if (vid == R.id.iv_detail_longpic) {
			mSv_detail_longpic.setVisibility(View.GONE);
			return;
		}
		if (vid == R.id.ll_detail_author) {
			// Prefers the fetched detail's user and falls back to the list item's.
			UserInfo author = mDetail != null ? mDetail.userInfo : (mItem != null ? mItem.getUser_info() : null);
			if (author != null && author.isValid()) {
				Intent intent = new Intent(this, UserZoneActivity.class);
				intent.putExtra("userInfo", author);
				startActivity(intent);
			}
			return;
		}
		// Every button handled below needs the loaded detail.
		if (mDetail == null) {
			Toast.makeText(this, "正在加载，请稍候", Toast.LENGTH_SHORT).show();
			return;
		}
		if (vid == R.id.btn_detail_pause) {
			mUserPaused = !mUserPaused;
			if (mUserPaused) {
				pausePlay();
				mBtn_detail_pause.setText("播放");
			} else {
				resumePlay();
				mBtn_detail_pause.setText("暂停");
			}
		}
		if (vid == R.id.btn_detail_prev) {
			mController.forceLast();
		}
		if (vid == R.id.btn_detail_next) {
			mController.forceNext();
		}
		if (vid == R.id.btn_detail_replay) {
			mBtn_detail_replay.setVisibility(View.GONE);
			// reset followed by prepare restarts from the first image. Replay also clears the user
			// pause and rewinds the music.
			mController.reset();
			mController.prepare();
			mUserPaused = false;
			mBtn_detail_pause.setText("暂停");
			if (mMusicPlayer != null) {
				mMusicPlayer.seekTo(0);
				mMusicPlayer.start();
			}
		}
		if (vid == R.id.btn_detail_fav) {
			toggleFavorite();
		}
		if (vid == R.id.btn_detail_longpic) {
			createLongPic();
		}
	}

	// 收藏/取消收藏 favorite
	private void toggleFavorite() {
		UserInfo myInfo = LoginUtil.getInstance().isLogin();
		if (!myInfo.isValid()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// The requested state is the opposite of the current one; 1 sends 0, which cancels.
		final int favorite = mDetail.user_isfavorite == 1 ? 0 : 1;
		RequestParams params = new RequestParams();
		String ts = "" + (System.currentTimeMillis() / 1000);
		params.put("user_id", "" + myInfo.getUserid());
		params.put("token", Constant.getToken(myInfo.getUserid() + "", ts));
		params.put("timestamp", ts);
		params.put("yingji_id", mDetail.mainItem.getId());
		params.put("favorite", "" + favorite);
		LoadManager.request(Constant.favoriteUrl + "?" + params.toString(), null, new OnRequestListener() {
			public void onRequestFinish(boolean ret, String data) {
				Log.e("-->favorite =", data + "");
				if (mDestroyed)
					return;
				ListPageDO tempDO = JsonParser.parsePageDO(data);
				if (ret && tempDO.getErrorcode() == 0) {
					// Local state changes only after the server confirms, so the button label
					// follows the server.
					mDetail.user_isfavorite = favorite;
					showFavState();
					Toast.makeText(DetailActivity.this, favorite == 1 ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DetailActivity.this, "操作失败:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}, "get", false, false);
	}

	// 生成长图
	private void createLongPic() {
		// A long picture needs every image loaded.
		if (!mController.isAllLoad()) {
			Toast.makeText(this, "图片还未加载完成，请稍候", Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap avatar = mAvatarBmp;
		// Uses the default avatar when Glide has not delivered one.
		if (avatar == null) {
			avatar = BitmapFactory.decodeResource(getResources(), R.drawable.common_defaultavatar);
		}
		DialogUtil.showIndeterminateDialog(this, "正在生成长图");
		String url = Constant.detailUrl + "?id=" + mDetail.mainItem.getId();
		mController.createLongPic(url, new PlayerController.LongPicCreateListener() {
			public void onComplete(boolean isSuccess, String imagePath) {
				if (mDestroyed)
					return;
				DialogUtil.hideDialog(DetailActivity.this);
				// A failed build and an undecodable file both end in the same toast.
				Bitmap bmp = isSuccess ? BitmapFactory.decodeFile(imagePath) : null;
				if (bmp == null) {
					Toast.makeText(DetailActivity.this, "长图生成失败", Toast.LENGTH_SHORT).show();
					return;
				}
				mIv_detail_longpic.setImageBitmap(bmp);
				// Shows the overlay; tapping its image hides it again in onClick.
				mSv_detail_longpic.setVisibility(View.VISIBLE);
			}
		}, this, mDetail, avatar);
	}
}
