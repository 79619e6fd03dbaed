/*
 * Holds app-wide static state: storage paths and SharedPreferences filled in by init, server
 * endpoint URLs, error codes, and token builders that MD5-hash request fields together with a
 * shared string. init must run before any path or mainSp is read, since they stay null until then.
 * Endpoint URLs are concatenated once from host when the class loads. screenDensity, screenW,
 * screenH and screenDm are not set by init.
 */
package com.caltenia.yingji;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.caltenia.yingji.utils.DeviceUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yang.util.MD5Util;
import com.yang.util.net.LoadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Constant {
	private static final String TAG = "Constant";
	public static String cachePath,music_dir, filePath;
	public static final String PIC_DIR="YingJi";
	public static float screenDensity, screenW, screenH;
	public static SharedPreferences mainSp;
	public static String spName = "mainSp";
	public static final String LoginBroadName="onLoginBroadCast";
	
	public static String channel = "default";
	
	public static String jsonPathName = "jsons";
	public static String jsonPath = null;
	
	public static DisplayMetrics screenDm;
	
	/**
	 * Read from the yingji.host system property once at class load; every URL below is built from
	 * it then, so setting the property later changes none of them.
	 */
	public static final String host = System.getProperty("yingji.host", "http://api.example");
	public static final String regUrl =  host+"/mapi/register.json";
	public static final String loginUrl =  host+"/mapi/login.json";
	public static final String homeListUrl =  host+"/mapi/get_new.json";
	public static final String imgUploadUrl = host + "/mapi/imgUpload.json";
	public static final String publishUrl = host+"/mapi/publish.json";
	public static final String verify_authcodeUrl = host + "/mapi/authcode.json";
	public static final String userYingJiListUrl = host+"/mapi/user_yingji_list.json";
	public static final String userFavListUrl = host + "/mapi/user_favourites_list.json";
	public static final String usershowUrl = host + "/mapi/user_show.json";
	public static final String modify_nickUrl = host + "/mapi/modify_user_name.json";
	public static final String modify_signUrl = host + "/mapi/modify_user_description.json";
	public static final String modify_localUrl = host + "/mapi/modify_user_city.json";
	public static final String modify_genderUrl = host + "/mapi/modify_user_gender.json";
	public static final String modify_avatarUrl = host + "/mapi/modify_user_image.json";
	public static final String detailUrl = host + "/mapi/get_detail.json";
	public static final String friendListUrl = host + "/mapi/user_friends_list.json";
	public static final String followersListUrl = host + "/mapi/user_followers_list.json";
	public static final String user_followUrl = host + "/mapi/user_follow.json";
	public static final String favoriteUrl = host + "/mapi/favorite.json";
	public static final String pub_commentUrl = host+ "/mapi/pub_comment.json";
	public static final String tusershowUrl = host + "/mapi/tuser_show.json";
	public static final String trd_loginUrl = host + "/mapi/trd_login.json";
	public static final String getDanMuUrl = host + "/mapi/get_danmus.json";
	public static final String report_pub_longimg = host + "/mapi/pub_longimg.json";
	public static final String report_yingjiUrl = host + "/mapi/report_yingji.json";
	public static final String delete_yingjiUrl = host + "/mapi/delete_yingji.json";
	public static final String findpwdUrl = host + "/mapi/find_pwd.json";
	public static final String send_authcodeUrl =host+"/mapi/send_authcode.json";
	public static final String get_subtitle_list = host+"/mapi/get_subtitle_list.json";

	
	
	
	/**
	 * Server result codes; ErrCodeSuccess is the only one without a message in ErrCodeMap below.
	 */
	public class ErrCode{
		public static final int ErrCodeSuccess = 0;
		public static final int VerifyErr = 400001;
		public static final int ParamErr = 400010;
		public static final int NoContentErr = 400020;
		public static final int NullParamErr = 400030;
		public static final int DataFormatErr = 400040;
		public static final int NoDataErr = 400050;
		public static final int LoginTimeOutErr = 400060;
		public static final int PublishErr = 400070;
	}
	/**
	 * Double-brace initialization creates an anonymous HashMap subclass, hence the serial warning
	 * suppression; its keys repeat the ErrCode values.
	 */
	@SuppressWarnings("serial")
	private static HashMap<Integer,String> ErrCodeMap = new HashMap<Integer,String>(){
		{
			put(400001, "验证错误！");
			put(400010, "参数错误！");
			put(400020, "没有此内容！");
			put(400030, "必填参数为空！");
			put(400040, "数据格式错误！");
			put(400050, "无可用数据！");
			put(400060, "登陆超时！");
			put(400070, "发布失败！");
		}
	};
	
	public static void init(Context context) {
		long sdAvailSize = DeviceUtils.readSDCard(0);
		// Prefers the external cache dir and falls back to the internal files dir when external
		// storage is unavailable; if both are null, every path and mainSp stay null.
		File cacheDir = context.getExternalCacheDir();
		if(cacheDir == null)cacheDir = context.getFilesDir();
		if (cacheDir != null) {
			// The warning is advisory only; setup continues whatever the free space.
			if (sdAvailSize < 50) {
				Toast.makeText(context, "SD可用空间不足50MB，请及时清理垃圾文件",
						Toast.LENGTH_LONG).show();
			}
			// All derived paths end in '/' so callers can append file names directly, e.g.
			// cachePath 'X/' gives music_dir 'X/music/' and jsonPath 'X/jsons/'; music_dir itself
			// is not created here.
			cachePath = cacheDir.getAbsolutePath() + "/";
			music_dir = cachePath+"music/";
			filePath = Environment.getExternalStoragePublicDirectory(".YingJi").getAbsolutePath()+"/";
			File file = new File(cachePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File file2 = new File(filePath);
			if (!file2.exists()) {
				file2.mkdirs();
			}
			jsonPath = cachePath + jsonPathName + "/";
			File timelineJsonDir = new File(jsonPath);
			// mkdirs just returns false when the directory already exists, so no exists check is
			// needed.
			timelineJsonDir.mkdirs();
			// LoadManager is initialised only on this branch, after the directories are made.
			LoadManager.init(context);
			
			Log.e(TAG, "cachepath: " + cachePath);
			Log.e(TAG, "filePath: " + filePath);
			mainSp = context.getSharedPreferences(Constant.spName,
					Context.MODE_PRIVATE);
		}
	}
	private static String auth_str = "YOUR_AUTH_SECRET";
	
	/**
	 * Hashes auth_str, uid and ts joined by '|': uid '7' with ts '100' gives the MD5 of auth_str +
	 * '|7|100'.
	 */
	public static String getToken(String uid,String ts){
		String s_token = auth_str+"|"+uid+"|"+ts;
		String token = MD5Util.getMD5String(s_token);
		return token;
	}
	
	/**
	 * Unlike getToken, the fields are concatenated without separators and auth_str comes last, so
	 * mobile '13' with ts '5' hashes '135' + auth_str.
	 */
	public static String getRegToken(String mobile,String ts){
		String s_token = mobile+ts+auth_str;
		return MD5Util.getMD5String(s_token);
	}
	
	/**
	 * Shared across screens for the share flow; null until assigned.
	 */
	public static String currentShareTitle = null;
	public static String currentShareId = null;
	
	public static String longBmp =null;
	
	/**
	 * Starts empty; this class never adds to it.
	 */
	public static ArrayList<SHARE_MEDIA> shareList = new ArrayList<SHARE_MEDIA>();
}
