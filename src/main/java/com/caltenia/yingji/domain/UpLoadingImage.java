/*
 * Serializable pair of a local path and its URL.
 */
package com.caltenia.yingji.domain;

import java.io.Serializable;

public class UpLoadingImage implements Serializable{
	private static final long serialVersionUID = -9107762196835909502L;
	public String path;
	public String url;
}
