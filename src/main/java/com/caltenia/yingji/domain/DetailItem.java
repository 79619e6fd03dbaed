/*
 * Bundles what one album detail view needs: the base MainItem, follow flag, image URLs, comments,
 * author and recommendations.
 */
package com.caltenia.yingji.domain;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailItem {
	public MainItem mainItem;//基本数据 标题、观看数、作者、评论数，时间
	/**
	 * The only collection created up front, so it can be filled without a null check.
	 */
	public HashMap<Integer,ArrayList<String>> tanmusMap=new HashMap<Integer,ArrayList<String>>();
	public int user_isfavorite; //是否关注
	public ArrayList<String> yingji_image_urlList;//所有图片链接
	public ArrayList<Comment> commentList;//所有评论
	public UserInfo userInfo;
	public ArrayList<MainItem> recommendList;//推荐的影集
}
