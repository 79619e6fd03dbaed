/*
 * Holds one editing session (an id, a list of EditingImage entries and a working directory) and
 * turns it into and out of a JSON string. toJsonString writes the id and the non-empty list
 * through EditingImage.toJsonObj. createFromJsonStr reads them back through
 * EditingImage.createFromJsonObj and drops entries that return null.
 */
package com.caltenia.yingji.domain;

import com.caltenia.yingji.Constant;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkingJob implements Serializable{

	private static final long serialVersionUID = -686800491162347347L;
	private long id;
	public ArrayList<EditingImage> edittingList = new ArrayList<EditingImage>();
	public String workingPath;

	public WorkingJob(long workId) {
		id = workId;
		// The directory comes from the current time, not the id, and is not written to JSON, so a
		// restored job gets a new one.
		workingPath = Constant.cachePath + Constant.PIC_DIR + "/" +System.currentTimeMillis() + "/";
	}
	
	public static WorkingJob createFromJsonStr(String jsonStr){
		WorkingJob workingJob = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			long id = jsonObj.getLong("id");
			workingJob = new WorkingJob(id);
			// toJsonString omits this key for an empty list; the exception then leaves the job
			// with its id and no images. A bad string or a missing id returns null.
			JSONArray array = jsonObj.getJSONArray("edittingList");
			for(int i = 0;i < array.length();i ++){
				JSONObject editingImageObj = array.getJSONObject(i);
				EditingImage image = EditingImage.createFromJsonObj(editingImageObj);
				if(image != null){
					workingJob.edittingList.add(image);
				}
				
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return workingJob;
		
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String toJsonString(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			if(edittingList != null && edittingList.size() > 0){
				JSONArray array = new JSONArray();
				for(int i = 0;i < edittingList.size();i ++){
					JSONObject editingObj = edittingList.get(i).toJsonObj();
					array.put(editingObj);
				
				}
				jsonObject.put("edittingList", array);
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
	
}
