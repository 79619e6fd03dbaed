/*
 * An image URL with prepared and willSkip flags, both starting false.
 */
package com.caltenia.yingji.domain;

public class ImageObject {
	public String imageUrl;
	public boolean prepared=false;
	public boolean willSkip=false;
	
	public ImageObject(String url) {
		imageUrl=url;
	}
}
