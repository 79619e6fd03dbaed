/*
 * Abstract getters for an album's title, music, cover, long image and image list; LocalYingJi
 * implements them.
 */
package com.caltenia.yingji.domain;

import java.util.ArrayList;

public abstract class YingJiBase{
	public abstract String getTitle();
	public abstract String getBackground_music();
	public abstract String getCoverImage();
	public abstract String getLongImage();
	public abstract ArrayList<String> getImageList();
}
