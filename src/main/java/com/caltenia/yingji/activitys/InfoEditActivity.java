/*
 * Shows the logged-in user's avatar, nickname, gender and signature, and lets the user change each
 * one through a dialog or picker. Each change is sent as its own POST, signed with a token built
 * from the user id and a timestamp in seconds, and the row is updated when the server replies with
 * errorcode 0. A new avatar goes through several steps: camera or gallery, then a square crop,
 * then a file upload, then a second request that saves the returned image URL, then a Glide
 * reload. mUserInfo holds the values the dialogs start with, and it is fetched again after a
 * successful nickname, gender or signature change. currentPhotoPath links the camera launch to its
 * result and is kept across activity recreation.
 */
package com.caltenia.yingji.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.DialogHelper;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.PageDO;
import com.caltenia.yingji.domain.UserInfo;
import com.caltenia.yingji.utils.JsonParser;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yang.util.net.LoadManager;
import com.yang.util.net.OnRequestListener;
import com.yang.view.RoundAngleImageView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A single onClick handles every tappable view by comparing view ids, so each new clickable row
 * needs a branch there.
 */
public class InfoEditActivity extends Activity implements View.OnClickListener {

	private ImageButton mIbtn_pageback;
	private TextView mTv_pagetitle;

	private RoundAngleImageView mCiv_infoedit_avatar;
	private RelativeLayout mRl_infoedit_nickname;
	private TextView mTv_infoedit_nickname;

	private RelativeLayout mRl_infoedit_gender;
	private TextView mTv_infoedit_gender;

	private RelativeLayout mRl_infoedit_sign;
	private TextView mTv_infoedit_sign;

	private RelativeLayout mRl_infoedit_resetpwd;


	/**
	 * These codes tell onActivityResult which started activity a result belongs to. A finished
	 * crop is matched on Crop.REQUEST_CROP, not on these values.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 0x100;
	private static final int REQUEST_CODE_PICK_PHOTO = 0x101;
	private static final int REQUEST_CODE_SELECT_SUBTITLE = 0x103;
	private static final int CROP_PHOTO_REQUEST_CODE = 0x102;

	/**
	 * Full path of the file the camera is asked to write. It is set in gotoTakePhoto, read when
	 * the camera returns, and saved in onSaveInstanceState so it survives recreation.
	 */
	private String currentPhotoPath;

	/**
	 * 0 means male and 1 means female. It stays -1 until the gender dialog first opens, and each
	 * opening resets it from mUserInfo.
	 */
	int selectGender = -1;
	/**
	 * Set in bindData from LoginUtil and replaced by a fresh copy after each successful nickname,
	 * gender or signature change. The edit dialogs use it to prefill their fields.
	 */
	UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infoedit);
		bindViews();
		bindData();
		PushAgent.getInstance(this).onAppStart();
		// The camera may outlive this activity; its photo path comes back with the saved state.
		if (savedInstanceState != null) currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentPhotoPath", currentPhotoPath);
	}

	private void bindViews() {

		mIbtn_pageback = (ImageButton) findViewById(R.id.ibtn_pageback);
		mTv_pagetitle = (TextView) findViewById(R.id.tv_pagetitle);

		mCiv_infoedit_avatar = (RoundAngleImageView) findViewById(R.id.civ_infoedit_avatar);

		mRl_infoedit_nickname = (RelativeLayout) findViewById(R.id.rl_infoedit_nickname);
		mTv_infoedit_nickname = (TextView) findViewById(R.id.tv_infoedit_nickname);

		mRl_infoedit_gender = (RelativeLayout) findViewById(R.id.rl_infoedit_gender);
		mTv_infoedit_gender = (TextView) findViewById(R.id.tv_infoedit_gender);

		mRl_infoedit_sign = (RelativeLayout) findViewById(R.id.rl_infoedit_sign);
		mTv_infoedit_sign = (TextView) findViewById(R.id.tv_infoedit_sign);

		mRl_infoedit_resetpwd = (RelativeLayout) findViewById(R.id.rl_infoedit_resetpwd);

	}

	/**
	 * Needs a logged-in user and a non-null gender, because isLogin() and getUser_gender() are
	 * used without null checks. Gender "m" shows 男; any other value shows 女.
	 */
	private void bindData() {
		mUserInfo = LoginUtil.getInstance().isLogin();
		Glide.with(this).load(mUserInfo.getUser_image_url()).into(mCiv_infoedit_avatar);
		mTv_infoedit_nickname.setText(mUserInfo.getUsername() + "");
		mTv_infoedit_gender.setText(mUserInfo.getUser_gender().equals("m") ? "男" : "女");
		mTv_infoedit_sign.setText(mUserInfo.getUser_description() + "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired across the two lifecycle methods, so
		// removing one leaves sessions unbalanced.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}


	@Override
	public void onClick(View v) {
		// The branches are separate ifs, not else-ifs, but the ids differ, so at most one matches
		// a given view.
		int vid = v.getId();
		if (vid == R.id.ibtn_pageback) {
			finish();
		}
		if (vid == R.id.btn_pwdset_next) {
			finish();
		}
		if (vid == R.id.civ_infoedit_avatar) {
			addImage();
		}
		if (vid == R.id.rl_infoedit_nickname) {
			showNickEditDialog();
		}

		if (vid == R.id.rl_infoedit_gender) {
			showGenderDialog();
		}

		if (vid == R.id.rl_infoedit_sign) {
			showSignEditDialog();
		}

		if (vid == R.id.rl_infoedit_resetpwd) {
			Intent intent = new Intent(this, PhoneRegistActivity.class);
			// stype 2 tells PhoneRegistActivity which flow to run; the meaning of the value lives
			// in that activity.
			intent.putExtra("stype", 2);
			startActivity(intent);
		}
	}

	private void showGenderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更改性别");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_gender,
				null);
		builder.setView(view);

		RadioGroup radio_gender = (RadioGroup) view
				.findViewById(R.id.radioGroup_gender);
		// Pre-checks the current gender and sets selectGender to match. Without this, pressing OK
		// without touching the radios would act on a stale value.
		if (mUserInfo.getUser_gender().equals("m")) {
			radio_gender.check(R.id.radio_gender_male);
			selectGender = 0;
		} else {
			radio_gender.check(R.id.radio_gender_female);
			selectGender = 1;
		}
		// Only a change of selection updates selectGender. Any id other than the male button
		// counts as female.
		radio_gender
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Log.d("--->", "gender check " + checkedId);
						if (checkedId == R.id.radio_gender_male) {
							selectGender = 0;
						} else {
							selectGender = 1;
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Turns the index back into the server code: 0 → "m", anything else
						// (including 1) → "f".
						if (selectGender == 0) {
							changeOnLineGender("m");
						} else {
							changeOnLineGender("f");
						}
					}
				});

		AlertDialog ad = builder.create();
		ad.show();

	}

	private void showNickEditDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更改昵称");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edittext,
				null);
		builder.setView(view);

		final EditText edit_dialog_edit = (EditText) view
				.findViewById(R.id.edit_dialog_edit);
		// The field starts with the current nickname from mUserInfo, so it shows the refreshed
		// value after an earlier successful edit.
		edit_dialog_edit.setText(mUserInfo.getUsername());
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String nick = edit_dialog_edit.getText().toString();
						// Length is counted in Java chars. For example, "a" (1) is rejected with a
						// toast and nothing is sent, while "ab" (2) goes to changeOnLineNick.
						if (nick.length() < 2) {
							Toast.makeText(getApplicationContext(), "昵称最少2个字哦",
									Toast.LENGTH_SHORT).show();
						} else {
							changeOnLineNick(nick);
							dialog.dismiss();
						}
					}
				});

		AlertDialog ad = builder.create();
		ad.show();
		// Runs after show() so the dialog window exists. Clearing these flags lets the EditText
		// take focus and receive the soft keyboard, and STATE_VISIBLE opens the keyboard as the
		// dialog appears.
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void showSignEditDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更改个人签名");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edittext,
				null);
		builder.setView(view);

		final EditText edit_dialog_edit = (EditText) view
				.findViewById(R.id.edit_dialog_edit);
		edit_dialog_edit.setText(mUserInfo.getUser_description());
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String sign = edit_dialog_edit.getText().toString();
						// The same two-character minimum as the nickname applies here. For
						// example, "hi" is sent, while a single character only shows the toast.
						if (sign.length() < 2) {
							Toast.makeText(getApplicationContext(), "最少4个字哦",
									Toast.LENGTH_SHORT).show();
						} else {
							changeOnLineSign(sign);
							dialog.dismiss();
						}
					}
				});

		AlertDialog ad = builder.create();
		ad.show();
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void showLocalEditDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更改所在地");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edittext,
				null);
		builder.setView(view);

		final EditText edit_dialog_edit = (EditText) view
				.findViewById(R.id.edit_dialog_edit);
		edit_dialog_edit.setText(mUserInfo.getUser_description());
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String nick = edit_dialog_edit.getText().toString();
						if (nick.length() < 2) {
							Toast.makeText(getApplicationContext(), "昵称最少2个字哦",
									Toast.LENGTH_SHORT).show();
						} else {
							changeOnLineNick(nick);
							dialog.dismiss();
						}
					}
				});

		AlertDialog ad = builder.create();
		ad.show();
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}


	/**
	 * Opens a three-item popup anchored on the avatar view. Each item's tag holds its index in the
	 * label array.
	 */
	private void addImage() {

		DialogHelper.showPopupWindow(InfoEditActivity.this, new String[] { "拍照", "相册", "取消" }, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String vtag = v.getTag().toString();
				// Tag 0 starts the camera and tag 1 opens the gallery. Tag 2 is the cancel item
				// and does nothing here, so any closing is left to DialogHelper.
				if (Integer.valueOf(vtag) == 0) {
					gotoTakePhoto();
				}
				if (Integer.valueOf(vtag) == 1) {
					gotoPicPhoto();
				}

				if (Integer.valueOf(vtag) == 2) {
				}
			}
		}, mCiv_infoedit_avatar);

	}

	/**
	 * Builds a unique output file and passes it as EXTRA_OUTPUT, so the camera writes the full
	 * image there instead of returning a thumbnail in the result intent.
	 */
	public void gotoTakePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Example: at currentTimeMillis 12345 the path is <public DCIM>/<PIC_DIR>/12345.JPG. A
		// millisecond timestamp keeps repeated shots from colliding.
		currentPhotoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
				+ "/" + Constant.PIC_DIR + "/" + System.currentTimeMillis() + ".JPG";

		File file = new File(currentPhotoPath);
		// The camera app cannot create the folder itself, so PIC_DIR is created under DCIM on
		// first use.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Log.i(currentPhotoPath, currentPhotoPath);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);
	}

	public void gotoPicPhoto() {

		// Lets the user choose an existing image from external media. The result's data is a
		// content Uri, which onActivityResult turns into a file path.
		Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickPhotoIntent, REQUEST_CODE_PICK_PHOTO);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored entirely, so currentPhotoPath keeps whatever it
		// last held.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
				// The camera's result intent is not read; the photo is found at currentPhotoPath.
				// Passing true makes the crop overwrite that same file.
				cropImageUri(Uri.fromFile(new File(currentPhotoPath)), 1024, 576, CROP_PHOTO_REQUEST_CODE,true);
			}
			if (requestCode == Crop.REQUEST_CROP) {
				// The cropped file's Uri goes straight to upload. The avatar on screen changes
				// only after both server calls succeed.
				final Uri imgData = Crop.getOutput(data);
				setAvatar(imgData);
			}
			if (requestCode == REQUEST_CODE_PICK_PHOTO) {
				Uri selectedImage = data.getData();
				// MediaStore.Images.Media.DATA is asked for, to turn the picked content Uri into a
				// filesystem path, because the crop step is given a file Uri.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if (cursor != null) {
					boolean found = cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// With no row or no path column nothing is cropped.
					String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					cursor.close();
					Log.i("pick photo", picturePath + "");
					// false sends the crop to a new file, so the user's original gallery image is
					// left unchanged.
					if (picturePath != null) cropImageUri(Uri.fromFile(new File(picturePath)), 144, 144, CROP_PHOTO_REQUEST_CODE,false);
				}
			}
		}

	}

	/**
	 * First step of the avatar change: a multipart POST of the cropped file along with user_id,
	 * the timestamp and its token. The image URL in the response is passed on to
	 * changeOnLineAvatar.
	 */
	private void setAvatar(Uri avatar) {
		RequestParams params = new RequestParams();
		UserInfo info = LoginUtil.getInstance().isLogin();
		// The timestamp is in whole seconds. For example, 12345678 ms becomes "12345". The same
		// string is sent and used to build the token, so the two always match.
		String ts = System.currentTimeMillis() / 1000 + "";
		String token = Constant.getToken(info.getUserid() + "", ts);
		params.put("token", token);
		params.put("timestamp", ts);
		params.put("user_id", info.getUserid() + "");
		try {
			// If the file cannot be opened, the stack trace is printed and the request still goes
			// out without the imgupload part.
			params.put("imgupload", new File(avatar.getPath()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		LoadManager.request(Constant.imgUploadUrl, params, new OnRequestListener() {

			@Override
			public void onRequestFinish(boolean ret, String data) {
				Log.i("upload ret:" + ret + "->", data.toString());
				PageDO tempDO = JsonParser.parsePageDO(data);
				// A response counts as failed when the transport reports false or the parsed
				// errorcode is non-zero. In either case the toast shows the parsed message.
				if (!ret || tempDO.getErrorcode() != 0) {
					Toast.makeText(getApplicationContext(), "上传头像失败:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					String imgUrl = JsonParser.parseUploadRet(data);
					// An empty parsed URL ends the flow silently: there is no toast and no second
					// request.
					if (imgUrl.length() > 0) {
						Toast.makeText(getApplicationContext(), "上传头像成功:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();

						changeOnLineAvatar(imgUrl);
					}
				}

			}
		}, "post", false, false);

	}

	/**
	 * Second step of the avatar change: stores the uploaded image URL on the profile. On success
	 * the avatar view loads that URL. mUserInfo is not fetched again here, so it keeps the old
	 * image URL.
	 */
	private void changeOnLineAvatar(final String imageUrl) {
		RequestParams params = new RequestParams();
		UserInfo info = LoginUtil.getInstance().isLogin();
		String ts = System.currentTimeMillis() / 1000 + "";
		String token = Constant.getToken(info.getUserid() + "", ts);
		params.put("token", token);
		params.put("timestamp", ts);
		params.put("user_id", info.getUserid() + "");
		params.put("image_url", imageUrl);
		Log.i("--param=", "user_id=" + info.getUserid());
		LoadManager.request(Constant.modify_avatarUrl, params, new OnRequestListener() {

			@Override
			public void onRequestFinish(boolean ret, String data) {
				Log.i("change avatar ret:" + ret + "->", data.toString());
				PageDO tempDO = JsonParser.parsePageDO(data);
				if (!ret || tempDO.getErrorcode() != 0) {
					Toast.makeText(getApplicationContext(), "更改头像失败:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "更改头像成功:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
					// The application context is used for Glide because this callback can arrive
					// after the activity has been paused.
					Glide.with(getApplicationContext()).load(imageUrl).into(mCiv_infoedit_avatar);
				}

			}
		}, "post", false, false);

	}

	/**
	 * Posts the new nickname as user_name with the usual signed fields. The label changes only
	 * after the server confirms.
	 */
	private void changeOnLineNick(final String nick) {
		RequestParams params = new RequestParams();
		UserInfo info = LoginUtil.getInstance().isLogin();
		String ts = System.currentTimeMillis() / 1000 + "";
		String token = Constant.getToken(info.getUserid() + "", ts);
		params.put("token", token);
		params.put("timestamp", ts);
		params.put("user_id", info.getUserid() + "");
		params.put("user_name", nick);
		Log.i("--param=", "user_id=" + info.getUserid());
		LoadManager.request(Constant.modify_nickUrl, params, new OnRequestListener() {

			@Override
			public void onRequestFinish(boolean ret, String data) {
				Log.i("change nick ret:" + ret + "->", data.toString());
				PageDO tempDO = JsonParser.parsePageDO(data);
				if (!ret || tempDO.getErrorcode() != 0) {
					Toast.makeText(getApplicationContext(), "更改昵称失败:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "更改昵称成功:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
					mTv_infoedit_nickname.setText(nick);

					// Fetches the full profile asynchronously so later dialogs start from server
					// values. If the fetch fails, the old snapshot stays while the label already
					// shows the new nickname.
					LoginUtil.getInstance().requestDetailUserInfo(new LoginUtil.LoginListener() {
						@Override
						public void onLoginResult(boolean isSuccess, UserInfo userinfo) {
							if (isSuccess) {
								mUserInfo = userinfo;
							}
						}
					});
				}

			}
		}, "post", false, false);

	}

	/**
	 * Sends the gender code "m" or "f" as user_gender, using the same signing, checks and refresh
	 * as the nickname change.
	 */
	private void changeOnLineGender(final String gender) {
		RequestParams params = new RequestParams();
		UserInfo info = LoginUtil.getInstance().isLogin();
		String ts = System.currentTimeMillis() / 1000 + "";
		String token = Constant.getToken(info.getUserid() + "", ts);
		params.put("token", token);
		params.put("timestamp", ts);
		params.put("user_id", info.getUserid() + "");
		params.put("user_gender", gender + "");
		Log.i("--param=", "user_id=" + info.getUserid());
		LoadManager.request(Constant.modify_genderUrl, params, new OnRequestListener() {

			@Override
			public void onRequestFinish(boolean ret, String data) {
				Log.i("change gender ret:" + ret + "->", data.toString());
				PageDO tempDO = JsonParser.parsePageDO(data);
				if (!ret || tempDO.getErrorcode() != 0) {
					Toast.makeText(getApplicationContext(), "更改性别失败:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "更改性别成功:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
					// Uses the same mapping as bindData, so the label matches what a fresh load
					// would show.
					mTv_infoedit_gender.setText(gender.equals("m") ? "男" : "女");
					LoginUtil.getInstance().requestDetailUserInfo(new LoginUtil.LoginListener() {
						@Override
						public void onLoginResult(boolean isSuccess, UserInfo userinfo) {
							if (isSuccess) {
								mUserInfo = userinfo;
							}
						}
					});
				}

			}
		}, "post", false, false);

	}

	private void changeOnLineLocal(final String local) {
		RequestParams params = new RequestParams();
		UserInfo info = LoginUtil.getInstance().isLogin();
		String ts = System.currentTimeMillis() / 1000 + "";
		String token = Constant.getToken(info.getUserid() + "", ts);
		params.put("token", token);
		params.put("timestamp", ts);
		params.put("user_id", info.getUserid() + "");
		params.put("user_description", local);
		Log.i("--param=", "user_id=" + info.getUserid());
		LoadManager.request(Constant.modify_signUrl, params, new OnRequestListener() {

			@Override
			public void onRequestFinish(boolean ret, String data) {
				Log.i("change local ret:" + ret + "->", data.toString());
				PageDO tempDO = JsonParser.parsePageDO(data);
				if (!ret || tempDO.getErrorcode() != 0) {
					Toast.makeText(getApplicationContext(), "更改所在地失败:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "更改所在地成功:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();

					LoginUtil.getInstance().requestDetailUserInfo(new LoginUtil.LoginListener() {
						@Override
						public void onLoginResult(boolean isSuccess, UserInfo userinfo) {
							if (isSuccess) {
								mUserInfo = userinfo;
							}
						}
					});
				}

			}
		}, "post", false, false);

	}

	/**
	 * Posts the signature as user_description to the sign endpoint. On success it updates the row
	 * and fetches mUserInfo again, in the same pattern as the other field changes.
	 */
	private void changeOnLineSign(final String sign) {
		RequestParams params = new RequestParams();
		UserInfo info = LoginUtil.getInstance().isLogin();
		String ts = System.currentTimeMillis() / 1000 + "";
		String token = Constant.getToken(info.getUserid() + "", ts);
		params.put("token", token);
		params.put("timestamp", ts);
		params.put("user_id", info.getUserid() + "");
		params.put("user_description", sign);
		Log.i("--param=", "user_id=" + info.getUserid());
		LoadManager.request(Constant.modify_signUrl, params, new OnRequestListener() {

			@Override
			public void onRequestFinish(boolean ret, String data) {
				Log.i("change sign ret:" + ret + "->", data.toString());
				PageDO tempDO = JsonParser.parsePageDO(data);
				if (!ret || tempDO.getErrorcode() != 0) {
					Toast.makeText(getApplicationContext(), "更改签名失败:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "更改签名成功:" + tempDO.getMessage(), Toast.LENGTH_SHORT).show();
					mTv_infoedit_sign.setText(sign);

					LoginUtil.getInstance().requestDetailUserInfo(new LoginUtil.LoginListener() {
						@Override
						public void onLoginResult(boolean isSuccess, UserInfo userinfo) {
							if (isSuccess) {
								mUserInfo = userinfo;
							}
						}
					});
				}

			}
		}, "post", false, false);

	}

	/**
	 * Starts a square 1:1 crop whose result comes back under Crop.REQUEST_CROP. With replaceOri
	 * set, the source file is overwritten. Otherwise a new timestamped JPG is made under
	 * DCIM/PIC_DIR, creating the folder if needed.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode, boolean replaceOri) {
		if (replaceOri) {
			new Crop(uri).output(uri).withAspect(1, 1).start(this);
		}else {
			String outPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + Constant.PIC_DIR + "/" + System.currentTimeMillis() + ".JPG";

			File file = new File(outPath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			new Crop(uri).output(Uri.fromFile(file)).withAspect(1, 1).start(this);
		}
	}
}
