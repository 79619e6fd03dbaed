/*
 * Serializable bean for one album as shown in lists: id, title, time, image URLs, long image,
 * comment and view counts as strings, a background music number and the author's UserInfo. Each
 * field has a plain getter and setter. DetailItem holds one as its base data and others as
 * recommendations.
 */
package com.caltenia.yingji.domain;

import java.io.Serializable;

public class MainItem implements Serializable {
	private static final long serialVersionUID = -1027432164733752387L;
	private String id;
	private String title;
	private String time;
	private String title_image_url;
	private String image_url;
	private String longimg;
	private String comment_cout;
	private String view_count;
	/**
	 * Starts at -1 until set; here music is an int, while LocalYingJi keeps it as a String.
	 */
	private int background_music=-1;
	/**
	 * UserInfo implements Serializable too, which serializing this object requires.
	 */
	private UserInfo user_info;
	
	
	public String getLongimg() {
		return longimg;
	}
	public void setLongimg(String longimg) {
		this.longimg = longimg;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle_image_url() {
		return title_image_url;
	}
	public void setTitle_image_url(String str) {
		this.title_image_url = str;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getComment_cout() {
		return comment_cout;
	}
	public void setComment_cout(String comment_cout) {
		this.comment_cout = comment_cout;
	}
	public String getView_count() {
		return view_count;
	}
	public void setView_count(String view_count) {
		this.view_count = view_count;
	}
	public int getBackground_music() {
		return background_music;
	}
	public void setBackground_music(int background_music) {
		this.background_music = background_music;
	}
	public UserInfo getUser_info() {
		return user_info;
	}
	public void setUser_info(UserInfo user_info) {
		this.user_info = user_info;
	}
	
	
	
	

}
