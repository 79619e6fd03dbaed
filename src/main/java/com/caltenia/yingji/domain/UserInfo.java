/*
 * Serializable profile of a user: id, name, image URL, gender, description, album and favourite
 * counts, following flag, friend and follower counts and a city number. Every field starts at 0,
 * "" or false, so a fresh instance has no null strings. Plain getters and setters expose each
 * field.
 */
package com.caltenia.yingji.domain;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = -1440826847580685946L;
	private int user_id=0;
	private String user_name="";
	private String user_image_url="";
	private String user_gender="";
	private String user_description="";
	private int yingjis_count=0;
	private int favourites_count=0;
	private boolean isfollowing=false;//用户是否被当前用户关注 true || false
	private int user_friends_count=0;//关注数
	private int user_followers_count = 0;//粉丝数
	private int user_city = 0;
	
	
	public int getUser_friends_count() {
		return user_friends_count;
	}

	public void setUser_friends_count(int user_friends_count) {
		this.user_friends_count = user_friends_count;
	}

	public int getUser_followers_count() {
		return user_followers_count;
	}

	public void setUser_followers_count(int user_followers_count) {
		this.user_followers_count = user_followers_count;
	}

	public String getUser_description() {
		return user_description;
	}

	public void setUser_description(String user_description) {
		this.user_description = user_description;
	}

	public int getYingjis_count() {
		return yingjis_count;
	}

	public void setYingjis_count(int yingjis_count) {
		this.yingjis_count = yingjis_count;
	}

	public int getFavourites_count() {
		return favourites_count;
	}

	public void setFavourites_count(int favourites_count) {
		this.favourites_count = favourites_count;
	}

	/**
	 * Valid means user_id is not 0, so a default instance is invalid, while any other id, negative
	 * included, passes.
	 */
	public boolean isValid(){
		if(user_id==0)
			return false;
		return true;
	}
	
	/**
	 * The accessors for user_id and user_name are named Userid and Username, unlike the other
	 * fields' accessors.
	 */
	public int getUserid() {
		return user_id;
	}

	public void setUserid(int userid) {
		this.user_id = userid;
	}

	public String getUsername() {
		return user_name;
	}

	public void setUsername(String username) {
		this.user_name = username;
	}

	public String getUser_image_url() {
		return user_image_url;
	}

	public void setUser_image_url(String user_image_url) {
		this.user_image_url = user_image_url;
	}

	public String getUser_gender() {
		return user_gender;
	}

	public void setUser_gender(String user_gender) {
		this.user_gender = user_gender;
	}

	@Override
	public String toString() {
		// Prints only the id, name, image URL and gender.
		String str="userid=" + user_id
				+ ",username=" +user_name
				+ ",user_image_url=" + user_image_url
				+ ",user_gender=" + user_gender;
		return str;
	}

	public boolean isIsfollowing() {
		return isfollowing;
	}

	public void setIsfollowing(boolean isfollowing) {
		this.isfollowing = isfollowing;
	}

	public int getUser_city() {
		return user_city;
	}

	public void setUser_city(int user_city) {
		this.user_city = user_city;
	}
	
	
}
