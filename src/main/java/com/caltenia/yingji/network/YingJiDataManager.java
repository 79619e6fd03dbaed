/*
 * Issues the app's list and subtitle requests through YingJiNetworkWrapper and turns the raw JSON
 * reply into listener callbacks. Each reply is parsed twice: once into a ListPageDO for its error
 * code and message, then, on code 0, into the item list. Transport errors are logged and reported
 * with a fixed network-failure message.
 */
package com.caltenia.yingji.network;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.domain.ListPageDO;
import com.caltenia.yingji.domain.MainItem;
import com.caltenia.yingji.domain.TranslateResult;
import com.caltenia.yingji.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

public class YingJiDataManager {
	
	public static void loadYingjiList(String category_id,final int next_id,final CommonPagingLoadListener<ArrayList<MainItem>,String> listener,RequestQueue requestQueue){
		HashMap<String, String> params = YingJiNetworkWrapper.getCommonRequestParams();
		params.put("category_id", category_id);
		// Sent as text, e.g. 20 becomes "20"; the next id from a successful reply feeds the
		// following call.
		params.put("next_id", next_id+"");
		
		YingJiNetworkWrapper.addStringRequest(Constant.homeListUrl, params, new CommonLoadListener<String, VolleyError>() {
			@Override
			public boolean onSuccess(String response) {
				ListPageDO tempDO = JsonParser.parsePageDO(response);
				
				if (tempDO == null) {
					return listener.onFailed(null);
				}
				else if(tempDO.getErrorcode() ==  Constant.ErrCode.NoDataErr){
					return listener.onNoMore();
				}	
				else if(tempDO.getErrorcode() !=  0){
					if (tempDO!= null && tempDO.getMessage() != null) {
						return listener.onFailed(tempDO.getMessage());
					} else {
						return listener.onFailed(null);
					}
				}else {
					ArrayList<MainItem> itemsList = JsonParser.parseMainList(response);
					// The listener's return value is ignored here; this branch always reports
					// true.
					listener.onSuccess(tempDO.getNext_id(),itemsList);
					return true;
				}	
			}
			
			@Override
			public boolean onFailed(VolleyError error) {
				Log.e("loadYingjiList Err ", error + "");
				return listener.onFailed("网络连接失败");
			}
		}, requestQueue);
	}
	
	public static void loadSubtitles(final int count,final CommonLoadListener<ArrayList<TranslateResult>,String> listener,RequestQueue requestQueue){
		HashMap<String, String> params = YingJiNetworkWrapper.getCommonRequestParams();
		// Requested number of subtitles, sent as text such as "10".
		params.put("rcount", count+"");
		YingJiNetworkWrapper.addStringRequest(Constant.get_subtitle_list, params, new CommonLoadListener<String, VolleyError>() {
			@Override
			public boolean onSuccess(String response) {
				ListPageDO tempDO = JsonParser.parsePageDO(response);
				// A null parse and a nonzero code both land in the else branch, which passes the
				// server message when one is present.
				if (tempDO != null && tempDO.getErrorcode() == 0) {
					ArrayList<TranslateResult> itemsList = JsonParser.parseSubtitleList(response);
					if (itemsList != null && itemsList.size() >= 0) {
						listener.onSuccess(itemsList);
						return true;
					} else {
						return listener.onFailed(null);
					}
				} else {
					if (tempDO!= null && tempDO.getMessage() != null) {
						return listener.onFailed(tempDO.getMessage());
					} else {
						return listener.onFailed(null);
					}
				}		
			}
			
			@Override
			public boolean onFailed(VolleyError error) {
				Log.e("loadSubtitles Err ", error + "");
				return listener.onFailed("网络连接失败");
			}
		}, requestQueue);
	}
}
