/*
 * Pairs a filter index with an image URI; Serializable since LocalYingJi stores it in a map.
 */
package com.caltenia.yingji.domain;

import java.io.Serializable;

public class FilteredImage implements Serializable{
	private static final long serialVersionUID = 1L;

	public FilteredImage(int index,String uri){
		filterIndex = index;
		imageUri = uri;
	}
	
	public int filterIndex;
	public String imageUri;
}
