/*
 * Builds Volley string requests with shared auth parameters, a fixed retry policy and adapter
 * listeners that forward the raw reply or VolleyError to a CommonLoadListener. Callers get the
 * common parameters first, add their own, then call addStringRequest, which logs the request and
 * hands it to addRequest for queuing. The Direct variants skip logging and queue the request
 * themselves.
 */
package com.caltenia.yingji.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.domain.UserInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 基于volley的网络请求封装，此类所有公有方法均带requestQueue参数，
 * requestQueue为null时使用全局队列
 */
public class YingJiNetworkWrapper {
	  private static final int SOCKET_TIMEOUT = 5000;	
	
	  public static HashMap<String,String> getCommonRequestParams(){
		  UserInfo userInfo = LoginUtil.getInstance().isLogin();
		  HashMap<String,String> params = new HashMap<String, String>() ; 
		  // Unix time in whole seconds, e.g. 12345678 ms gives "12345"; the same string is signed
		  // into the token and sent as timestamp, so both agree.
		  final String ts = System.currentTimeMillis()/1000 + "";
		  String token = Constant.getToken(userInfo.getUserid() + "", ts);
		  params.put("user_id", userInfo.getUserid() + "");
		  params.put("token", token);
		  params.put("timestamp", ts);
		  return params;
	  }
	
	  /**
	   * Defaults to POST, like addStringRequest.
	   */
	  public static Request<String> addStringRequestDirect(String url,final HashMap<String,String> params,final CommonLoadListener<String,VolleyError> listener,RequestQueue requestQueue){
		  return addStringRequestDirect(Request.Method.POST,url, params, listener, requestQueue);
	  }
	  
	  public static Request<String> addStringRequestDirect(int method,String url,final HashMap<String,String> params,final CommonLoadListener<String,VolleyError> listener,RequestQueue requestQueue){	  
		  Request<String> request = new StringRequest(method, url,
				  new Response.Listener<String>() {

					  @Override
					  public void onResponse(String response) {
						  // The listener's boolean return is dropped; Volley delivers these
						  // callbacks on the main thread by default.
						  listener.onSuccess(response);
					  }
				  },
				  new Response.ErrorListener() {
					  @Override
					  public void onErrorResponse(VolleyError error) {
						  listener.onFailed(error);
					  }
				  }){
					  // Volley form-encodes the map the caller passed as the request body.
					  @Override
					  protected Map<String, String> getParams() throws AuthFailureError {
						  return params;
					  }
					  // Timeout 5000 ms with one retry; backoff 1.0 doubles it, so the retry waits
					  // up to 10000 ms.
					  RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT,
							  1,
							  1.0f);
					  @Override
					  public RetryPolicy getRetryPolicy() {
						  return retryPolicy;
					  }
			};
			// A null queue selects the shared global queue, which is started on each add.
			if (requestQueue == null) {
				return GlobalVollyNetWorker.getInstance().add(request);
			} else {
				return requestQueue.add(request);
			}

	   }
	  
	  public static Request<String> addStringRequest(String url,final HashMap<String,String> params,final CommonLoadListener<String,VolleyError> listener,RequestQueue requestQueue){
		  return addStringRequest(Request.Method.POST,url,params,listener,requestQueue);
	  }
	  
	  /**
	   * Builds the same request as the Direct variant, but logs the URL and parameters first.
	   */
	  public static Request<String> addStringRequest(int method,String url,final HashMap<String,String> params,final CommonLoadListener<String,VolleyError> listener,RequestQueue requestQueue){
		  if (params != null) {
			  // 日志中不输出token
			  HashMap<String,String> logParams = new HashMap<String, String>(params);
			  logParams.remove("token");
			  // Copying first keeps the token in the map actually sent; the join turns {a=1, b=2}
			  // into {a=1&b=2}, braces kept.
			  String paramsStr = logParams.toString().replaceAll(", ", "&");
			  Log.d("--->addStringRequest:", url + "?" + paramsStr);
		  }
		  
		  Request<String> request = new StringRequest(method, url,
				  new Response.Listener<String>() {

					  @Override
					  public void onResponse(String response) {
						  listener.onSuccess(response);
					  }
				  },
				  new Response.ErrorListener() {
					  @Override
					  public void onErrorResponse(VolleyError error) {
						  listener.onFailed(error);
					  }
				  }){
						  @Override
						  protected Map<String, String> getParams() throws AuthFailureError {
							  return params;
						  }
						  RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT,
								  1,
								  1.0f);
						  @Override
						  public RetryPolicy getRetryPolicy() {
							  return retryPolicy;
						  }
				  };

		return addRequest(request, requestQueue);
	}
	  
	/**
	 * With the global queue the request returned by its add is kept; with a given queue the same
	 * object is returned as passed.
	 */
	public static <T> Request<T> addRequest(Request<T> newRequest,RequestQueue requestQueue) {		
		  if (requestQueue == null) {
			  newRequest = GlobalVollyNetWorker.getInstance().add(newRequest);
		   } else {
		  	 requestQueue.add(newRequest);
		   }
		  return newRequest;
	}
	  
	/**
	 * Reads StringRequest's private mListener by reflection; any reflective failure prints its
	 * stack trace and yields null.
	 */
	private static <T> Response.Listener<T> getPrivateListener(Request<T> newRequest){
	
		Response.Listener<T> listener = null;
		Field field = null;
		try {
			field = Class.forName("com.android.volley.toolbox.StringRequest").getDeclaredField("mListener");
			field.setAccessible(true);
			listener = (Response.Listener<T>) field.get(newRequest);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	
		return listener;
	}
}
