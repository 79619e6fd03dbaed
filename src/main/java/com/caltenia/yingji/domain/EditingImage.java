/*
 * Records one photo being edited (its original, edited and final paths, upload URL, subtitle and
 * filter) and converts it to and from a JSONObject. toJsonObj writes the fields. createFromJsonObj
 * rebuilds an image only if the original file still decodes, and keeps each other path only if its
 * own file does. WorkingJob uses both methods to save and restore a session.
 */
package com.caltenia.yingji.domain;

import android.graphics.BitmapFactory;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EditingImage implements Serializable{
	private static final long serialVersionUID = 979890880515024417L;
	public String oriPath;
	public String editedPath;
	public String finalUrl;
	public String finalPath;
	public TranslateResult subtitle;
	public int filter = -1;
	
	public EditingImage(String path) {
		oriPath = path;
	}
	
	public JSONObject toJsonObj(){
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("oriPath", oriPath);
			jsonobj.put("editedPath", editedPath);
			jsonobj.put("finalUrl", finalUrl);
			jsonobj.put("finalPath", finalPath);
			if(subtitle != null){
				jsonobj.put("subtitle_cn", subtitle.cn_content);
				jsonobj.put("subtitle_en", subtitle.forigen_content);
			}
			jsonobj.put("filter", filter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	
	public static EditingImage createFromJsonObj(JSONObject jsonObj){
		EditingImage image = null;
		try{
			String oriPath = jsonObj.getString("oriPath");
			// An empty value or the literal text "null" counts as no path, and the result stays
			// null.
			if(oriPath != null && oriPath.length() > 0 && !oriPath.equals("null")){
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// inJustDecodeBounds makes decodeFile read only the image size into opt; a
				// positive outHeight is the test that the file exists and decodes, so a deleted
				// photo yields null.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(oriPath, opt);
				if(opt.outHeight > 0){
					image = new EditingImage(oriPath);
					String editedPath = jsonObj.optString("editedPath");
					if(editedPath != null && editedPath.length() > 0 && !editedPath.equals("null")){
						opt = new BitmapFactory.Options();
						opt.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(editedPath, opt);
						if(opt.outHeight > 0){
							image.editedPath = editedPath;
						}
					}
					String finalPath = jsonObj.optString("finalPath");
					if(finalPath != null && finalPath.length() > 0 && !finalPath.equals("null")){
						opt = new BitmapFactory.Options();
						opt.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(finalPath, opt);
						if(opt.outHeight > 0){
							image.finalPath = finalPath;
						}
					}
					
					String finalUrl = jsonObj.optString("finalUrl");
					int filter = jsonObj.optInt("filter", -1);
					String subtitle_cn = jsonObj.optString("subtitle_cn");
					String subtitle_en = jsonObj.optString("subtitle_en");
					
					if(finalUrl != null && finalUrl.length() > 0 && !finalUrl.equals("null")){
						image.finalUrl = finalUrl;
					}
					// The subtitle is created even when nothing was saved, so each text keeps its
					// TranslateResult default unless a non-empty saved value replaces it.
					image.subtitle = new TranslateResult();
					if(subtitle_cn != null && subtitle_cn.length() > 0 && !subtitle_cn.equals("null")){
						image.subtitle.cn_content = subtitle_cn;
					}
					if(subtitle_en != null && subtitle_en.length() > 0 && !subtitle_en.equals("null")){
						image.subtitle.forigen_content = subtitle_en;
					}
					
					image.filter = filter;
				}
				
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return image;
	}
}
