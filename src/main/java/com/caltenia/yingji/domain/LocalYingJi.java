/*
 * Holds an album being built on the device: chosen editing paths, final display URIs, per-path
 * filter, subtitle and upload maps, plus title, cover, long image and music. Its list and map
 * getters hand out the live collections, so callers fill them in place. The cover is kept both as
 * a string and as an index into the editing list. refreshCoverFromFinal uses that index to pick
 * the final image at the same position.
 */
package com.caltenia.yingji.domain;

import com.google.gson.Gson;
import com.caltenia.yingji.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalYingJi extends YingJiBase implements Serializable{
	private static final long serialVersionUID = 5875146709162747256L;
	private final ArrayList<String> edittingImageList;//save all the photos path who has been choosen.
	private final ArrayList<String> finalImageList;//save all the photos uri who will be display with the user
	private final HashMap<String, FilteredImage> filteredImageMap;
	private final HashMap<String, TranslateResult> subtitleMap;
	private final HashMap<String, String> uploadResultMap;
	
	private String title;//titel of yingji
	private String coverImage;//cover of yingji,also uri
	private String longImage;
	private int coverIndex; //the index of coverImage in all cutting/filtered images;
	private String background_music;
	private int background_music_index = 99999;
	private long localId;
	private String workingPath;
	
	public LocalYingJi() {
		super();
		// The no-argument form uses the current time in milliseconds as localId and leaves
		// workingPath null; the id form builds it as Constant.cachePath + id + "/".
		localId = System.currentTimeMillis();
		edittingImageList = new ArrayList<String>();
		filteredImageMap = new HashMap<String, FilteredImage>();
		subtitleMap = new HashMap<String, TranslateResult>();
		finalImageList = new ArrayList<String>();
		uploadResultMap = new HashMap<String, String>();
		
	}
	
	public LocalYingJi(long id) {
		super();
		localId = id;
		edittingImageList = new ArrayList<String>();
		filteredImageMap = new HashMap<String, FilteredImage>();
		subtitleMap = new HashMap<String, TranslateResult>();
		finalImageList = new ArrayList<String>();
		workingPath = Constant.cachePath + id + "/";
		uploadResultMap = new HashMap<String, String>();
	}
	
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getBackground_music() {
		return background_music;
	}

	@Override
	public String getCoverImage() {
		// Without an explicit cover, the first editing path stands in, e.g. list [a, b] gives a;
		// with neither, the result is null.
		if(coverImage == null && edittingImageList != null && edittingImageList.size() > 0){
			return edittingImageList.get(0);
		}else{
			return coverImage;
		}
	}

	@Override
	public String getLongImage() {
		return longImage;
	}

	public ArrayList<String> getEdittingImageList() {
		return edittingImageList;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public void setBackground_music(String background_music) {
		this.background_music = background_music;
	}
	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
		// Keeps the index of the last equal path; with no match, coverIndex keeps its old value,
		// which is 0 at first.
		for(int i = 0;i < edittingImageList.size();i ++){
			if(coverImage.equals(edittingImageList.get(i)))
				coverIndex = i;
		}
	}
	
	/**
	 * First fixes the cover field and index from getCoverImage. Then, when the final list is long
	 * enough, it replaces the cover with the final image at that index, e.g. editing index 2
	 * becomes finalImageList.get(2). This depends on both lists sharing one order.
	 */
	public void refreshCoverFromFinal(){
		setCoverImage(getCoverImage());
		if(finalImageList != null && finalImageList.size() > coverIndex){
			if(!coverImage.equals(finalImageList.get(coverIndex)))
				coverImage = finalImageList.get(coverIndex);
		}	
	}
	
	public void setLongImage(String longImage) {
		this.longImage = longImage;
	}
	
	public long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}
	
	public HashMap<String, FilteredImage> getFilteredImageMap() {
		return filteredImageMap;
	}

	public HashMap<String, TranslateResult> getSubtitleMap() {
		return subtitleMap;
	}
	@Override
	public ArrayList<String> getImageList() {
		return finalImageList;
	}

	
	
	public String getWorkingPath() {
		return workingPath;
	}

	public void setWorkingPath(String workingPath) {
		this.workingPath = workingPath;
	}

	
	
	public int getBackground_music_index() {
		return background_music_index;
	}

	public void setBackground_music_index(int background_music_index) {
		this.background_music_index = background_music_index;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
	
	public HashMap<String, String> getUploadResultMap() {
		return uploadResultMap;
	}
	
	
}
