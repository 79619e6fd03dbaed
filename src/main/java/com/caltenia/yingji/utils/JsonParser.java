/*
 * Converts server JSON responses into domain objects: feed lists, a detail page with images,
 * comments and recommendations, user profiles, paging status, and single values such as tokens,
 * upload URLs and publish ids. parseUserInfo builds the embedded user for parseMainList,
 * parseDetail and parseFriendList. parseLoginRet first runs parsePageDO to copy the error code and
 * message into the caller's PageDO. Most methods catch parse errors, print the stack trace and
 * return what was built so far or a default value.
 */
package com.caltenia.yingji.utils;

import android.text.TextUtils;

import com.caltenia.yingji.domain.AuthCode;
import com.caltenia.yingji.domain.Comment;
import com.caltenia.yingji.domain.DetailItem;
import com.caltenia.yingji.domain.ListPageDO;
import com.caltenia.yingji.domain.MainItem;
import com.caltenia.yingji.domain.PageDO;
import com.caltenia.yingji.domain.TranslateResult;
import com.caltenia.yingji.domain.UserInfo;
import com.yang.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * Returns null for empty input or a missing "items" array. "id" and "view_count" are read with
	 * getString, so a missing one throws and returns only the items parsed before it.
	 */
	public static ArrayList<MainItem> parseMainList(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr))
			return null;
		ArrayList<MainItem> mainItems = new ArrayList<MainItem>();

		try {
			JSONObject jobjRet = new JSONObject(jsonStr);
			JSONArray jarrayItems = jobjRet.optJSONArray("items");
			if (jarrayItems == null)
				return null;
			for (int i = 0; i < jarrayItems.length(); i++) {
				MainItem mainItem = new MainItem();
				JSONObject jobjItem = jarrayItems.optJSONObject(i);
				mainItem.setId(jobjItem.getString("id"));
				String title =   jobjItem.optString("title");
				String Title =   jobjItem.optString("Title");
				// The lowercase "title" wins when non-empty; otherwise the capitalised "Title" key
				// is used.
				if(title!=null&&title.length()>0){
					mainItem.setTitle(title);
				}else{
					mainItem.setTitle(Title);
				}
														
				mainItem.setTime(jobjItem.optString("time"));
				
				// The cover image falls back to "image_url" when "title_image_url" is absent or
				// empty.
				if (jobjItem.optString("title_image_url").length()>0) {
					mainItem.setTitle_image_url(jobjItem
							.optString("title_image_url"));
				} else {
					mainItem.setTitle_image_url(jobjItem.optString("image_url"));
				}
				
				mainItem.setImage_url(jobjItem.optString("image_url"));
				// -1 is stored when "background_music" is absent or not numeric.
				mainItem.setBackground_music(jobjItem.optInt("background_music",-1));
				mainItem.setComment_cout(jobjItem.optString("comment_count"));
				mainItem.setView_count(jobjItem.getString("view_count"));
				mainItem.setUser_info(parseUserInfo(jobjItem
						.optJSONObject("user_info")));
				mainItems.add(mainItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainItems;
	}

	/**
	 * id, time, comment_count, view_count, imglist and comment_list are read with get methods, so
	 * any missing key throws. The object is then returned with only the steps before the failure
	 * applied; later fields keep whatever DetailItem starts with.
	 */
	public static DetailItem parseDetail(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr))
			return null;
		DetailItem detailItem = new DetailItem();
		try {
			detailItem.mainItem = new MainItem();
			JSONObject jobj = new JSONObject(jsonStr);
			detailItem.mainItem.setId(jobj.getString("id"));
			
			detailItem.mainItem.setTitle(jobj.optString("title").length() > 0 ? jobj
					.optString("title") : jobj.optString("Title"));
			detailItem.mainItem.setTime(jobj.getString("time"));
			detailItem.mainItem.setBackground_music(jobj.optInt("background_music",-1));
			if (jobj.optString("title_image_url").length() > 0) {
				detailItem.mainItem.setTitle_image_url(jobj
						.optString("title_image_url"));
			} else {
				detailItem.mainItem.setTitle_image_url(jobj
						.optString("image_url"));
			}
			detailItem.mainItem.setImage_url(jobj.optString("image_url"));
			detailItem.mainItem.setComment_cout(jobj.getString("comment_count"));
			detailItem.mainItem.setView_count(jobj.getString("view_count"));
			detailItem.mainItem.setUser_info(parseUserInfo(jobj
					.optJSONObject("user_info")));
			detailItem.mainItem.setLongimg(jobj.optString("longimg"));
			// Aliases the same UserInfo object held by mainItem rather than a separate one.
			detailItem.userInfo = detailItem.mainItem.getUser_info();
			detailItem.yingji_image_urlList = new ArrayList<String>();
			detailItem.user_isfavorite = jobj.optInt("user_isfavorite");
			// "imglist" is pipe-separated and the pipe is escaped because split takes a regex:
			// "a|b|c" gives three URLs. An empty string yields one empty entry.
			String[] imgsarr = jobj.getString("imglist").split("\\|");
			for (int i = 0; i < imgsarr.length; i++) {
				detailItem.yingji_image_urlList.add(imgsarr[i]);
			}
			detailItem.commentList = new ArrayList<Comment>();
			// Each comment field defaults to 0, or "" for the content, when absent.
			JSONArray commentsArr = jobj.getJSONArray("comment_list");
			for (int i = 0; i < commentsArr.length(); i++) {
				JSONObject obj = commentsArr.getJSONObject(i);
				Comment comment = new Comment();
				comment.comment_content = obj.optString("comment_content");
				comment.id = obj.optInt("id");
				comment.postid = obj.optInt("postid");
				comment.uid = obj.optInt("uid");
				comment.tuid = obj.optInt("tuid");
				comment.stage_id = obj.optInt("stage_id");
				comment.praise_count = obj.optInt("praise_count");
				comment.comment_count = obj.optInt("comment_count");
				comment.createtime = obj.optInt("createtime");
				detailItem.commentList.add(comment);
			}
			detailItem.recommendList = new ArrayList<MainItem>();
			// A missing "Recommend" array throws after the comments are filled, so only
			// recommendList is left empty.
			JSONArray recommendArr = jobj.getJSONArray("Recommend");
			for (int i = 0; i < recommendArr.length(); i++) {
				JSONObject obj = recommendArr.getJSONObject(i);
				// Recommended items carry only id, title, image and view count; the other MainItem
				// fields stay unset.
				MainItem mainItem = new MainItem();
				mainItem.setId(obj.getString("id"));
				mainItem.setTitle(obj.optString("title").length() > 0 ? obj
						.optString("title") : obj.optString("Title"));
				mainItem.setImage_url(obj.optString("image_url"));
				mainItem.setView_count(obj.getString("view_count"));
				detailItem.recommendList.add(mainItem);
			}

			return detailItem;
		} catch (Exception e) {
			e.printStackTrace();
			return detailItem;
		}

	}

	/**
	 * A null jsonObj, for example from a missing "user_info", throws inside the try after the
	 * object is created. It returns a UserInfo with no setters applied rather than null. A
	 * non-zero "user_isfollowing" becomes true.
	 */
	public static UserInfo parseUserInfo(JSONObject jsonObj) {
		UserInfo userInfo = null;
		try {
			userInfo = new UserInfo();
			userInfo.setUserid(jsonObj.optInt("user_id"));
			userInfo.setUsername(jsonObj.optString("user_name"));
			userInfo.setUser_image_url(jsonObj.optString("user_image_url"));
			userInfo.setUser_gender(jsonObj.optString("user_gender"));
			userInfo.setUser_description(jsonObj.optString("user_description"));
			userInfo.setUser_friends_count(jsonObj
					.optInt("user_friends_count"));
			userInfo.setUser_followers_count(jsonObj
					.optInt("user_followers_count"));
			userInfo.setIsfollowing((jsonObj.optInt("user_isfollowing") != 0));
			userInfo.setYingjis_count(jsonObj.optInt("yingjis_count"));
			userInfo.setFavourites_count(jsonObj.optInt("favourites_count"));
			userInfo.setUser_city(jsonObj.optInt("user_city"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userInfo;
	}
	
	/**
	 * Merges into an existing user, overwriting only fields the response carries. Strings must be
	 * non-empty. Counts use a -1 default, so a real 0 overwrites but a missing key does not.
	 * "user_city" must be above 0. A missing "user_info" object throws and returns userInfo
	 * unchanged.
	 */
	public static UserInfo parseUserInfoExtra(UserInfo userInfo,String jsonStr) {
		try {
			
			JSONObject jsonObj = new JSONObject(jsonStr).getJSONObject("user_info");
			if(jsonObj.optString("user_name").length()>0){
				userInfo.setUsername(jsonObj.optString("user_name"));
			}
			if(jsonObj.optString("user_image_url").length()>0){
				userInfo.setUser_image_url(jsonObj.optString("user_image_url"));
			}
			if(jsonObj.optString("user_gender").length()>0){
				userInfo.setUser_gender(jsonObj.optString("user_gender"));
			}
			if(jsonObj.optString("user_description").length()>0){
				userInfo.setUser_description(jsonObj.optString("user_description"));
			}
			if(jsonObj.optInt("user_friends_count",-1)>=0){
				userInfo.setUser_friends_count(jsonObj.optInt("user_friends_count"));
			}
			
			if(jsonObj.optInt("user_followers_count",-1)>=0){
				userInfo.setUser_followers_count(jsonObj.optInt("user_followers_count"));
			}
			if(jsonObj.optInt("user_isfollowing",-1)>=0){
				userInfo.setIsfollowing((jsonObj.optInt("user_isfollowing") != 0));
			}
			if(jsonObj.optInt("yingjis_count",-1)>=0){
				userInfo.setYingjis_count(jsonObj.optInt("yingjis_count"));
			}
			if(jsonObj.optInt("favourites_count",-1)>=0){
				userInfo.setFavourites_count(jsonObj.optInt("favourites_count"));
			}
			if(jsonObj.optInt("user_city")>0){
				userInfo.setUser_city(jsonObj.optInt("user_city"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userInfo;
	}

	/**
	 * pageDO must be non-null. Its error code and message are filled before the user fields are
	 * read. An error response still yields a UserInfo with zero or empty fields, so callers tell
	 * failure apart through pageDO.
	 */
	public static UserInfo parseLoginRet(String jsonStr, PageDO pageDO) {
		if (TextUtils.isEmpty(jsonStr))
			return null;
		{
			ListPageDO listPageDO = parsePageDO(jsonStr);
			pageDO.setErrorcode(listPageDO.getErrorcode());
			pageDO.setMessage(listPageDO.getMessage());
		}

		UserInfo userInfo = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			userInfo = new UserInfo();
			userInfo.setUserid(jsonObj.optInt("user_id"));
			userInfo.setUsername(jsonObj.optString("user_name"));
			userInfo.setUser_image_url(jsonObj.optString("user_image_url"));
			userInfo.setUser_gender(jsonObj.optString("user_gender"));
			userInfo.setUser_description(jsonObj.optString("user_description"));
			userInfo.setUser_friends_count(jsonObj
					.optInt("user_friends_count"));
			userInfo.setUser_followers_count(jsonObj
					.optInt("user_followers_count"));
			userInfo.setIsfollowing((jsonObj.optInt("user_isfollowing") != 0));
			userInfo.setYingjis_count(jsonObj.optInt("yingjis_count"));
			userInfo.setFavourites_count(jsonObj.optInt("favourites_count"));
			userInfo.setUser_city(jsonObj.optInt("user_city"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * When there is no "{", indexOf gives -1 and substring throws. The exception is caught, so a
	 * ListPageDO with default fields comes back. The error code key is read as "ErrorCode" with a
	 * capital C.
	 */
	public static ListPageDO parsePageDO(String jsonStr) {
		ListPageDO pageDO = new ListPageDO();
		try {
			// skip any prefix before the JSON object
			String str = jsonStr.substring(jsonStr.indexOf("{"));
			JSONObject j = new JSONObject(str);
			pageDO.setErrorcode(j.optInt("ErrorCode"));
			pageDO.setMessage(j.optString("message"));
			pageDO.setNext_id(j.optInt("next_id"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pageDO;
	}

	/**
	 * Fields stay at their defaults when the text is not valid JSON or a key is absent.
	 */
	public static AuthCode parseAuthCodeRet(String jsonStr) {
		AuthCode authCode = new AuthCode();
		try {
			JSONObject data = new JSONObject(jsonStr);
			authCode.codetype = data.optString("codetype");
			authCode.codeid = data.optString("codeid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return authCode;
	}

	/**
	 * Returns "" when parsing fails or "s_token" is absent.
	 */
	public static String parseAuthCodeVerify(String jsonStr) {
		String s_token = "";
		try {
			JSONObject data = new JSONObject(jsonStr);
			s_token = data.optString("s_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s_token;
	}

	/**
	 * Returns "" when parsing fails or "img_url" is absent.
	 */
	public static String parseUploadRet(String jsonStr) {
		String img_url = "";
		try {
			JSONObject data = new JSONObject(jsonStr);
			img_url = data.optString("img_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return img_url;
	}

	/**
	 * Both exits return the same list. On an error it holds the entries read before the failure,
	 * or none if "danmus" is missing.
	 */
	public static ArrayList<String> parseDanmus(String jsonstr) {
		ArrayList<String> danmus = new ArrayList<String>();
		try {
			JSONArray danmuArr = new JSONObject(jsonstr).getJSONArray("danmus");
			String danmuItem = "";
			for (int i = 0; i < danmuArr.length(); i++) {
				danmuItem = danmuArr.getString(i);
				danmus.add(danmuItem);
			}
			return danmus;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return danmus;
	}

	/**
	 * Users whose id is 0 or less are skipped, which includes entries with no "user_id", since
	 * optInt gives 0.
	 */
	public static ArrayList<UserInfo> parseFriendList(String jsonStr) {
		ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
		try {
			JSONArray userArr = new JSONObject(jsonStr).getJSONArray("items");
			JSONObject obj = null;
			UserInfo user = null;
			for (int i = 0; i < userArr.length(); i++) {
				obj = userArr.getJSONObject(i);
				user = parseUserInfo(obj);
				if (user != null && user.getUserid() > 0) {
					userList.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;

	}

	/**
	 * getString makes a missing "id" throw, and the method then returns "".
	 */
	public static String parsePublishRet(String jsonStr) {
		String id = "";
		try {
			JSONObject data = new JSONObject(jsonStr);
			id = data.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * An entry is kept when either the "zh" or the "en" text is non-empty by StringUtils.isEmpty.
	 * Entries with both empty are dropped.
	 */
	public static ArrayList<TranslateResult> parseSubtitleList(String jsonStr) {
		ArrayList<TranslateResult> subtitleList = new ArrayList<TranslateResult>();
		try {
			JSONArray subtitleArr = new JSONObject(jsonStr).getJSONArray("list");
			JSONObject obj = null;
			TranslateResult subtitle = null;
			for (int i = 0; i < subtitleArr.length(); i++) {
				obj = subtitleArr.getJSONObject(i);
				subtitle = new TranslateResult();
				subtitle.cn_content=obj.optString("zh");
				subtitle.forigen_content=obj.optString("en");
				
				if(!StringUtils.isEmpty(subtitle.cn_content)||!StringUtils.isEmpty(subtitle.forigen_content)){
					subtitleList.add(subtitle);
				}
				
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return subtitleList;

	}

}
