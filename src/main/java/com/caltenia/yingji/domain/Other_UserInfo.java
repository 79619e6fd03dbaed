/*
 * Another user's profile fields as strings; toString joins them as key:value pairs separated by
 * commas.
 */
package com.caltenia.yingji.domain;

public class Other_UserInfo {
	public String uid;
	public String user_name;
	public String user_image_url;
	public String gender,from;

	@Override
	public String toString() {
		String str = "uid:" + uid + 
					",user_name:" + user_name
					+ ",user_image_url:" + user_image_url
					+ ",gender:" + gender
					+ ",from:" + from;
		return str;
	}
}
