/*
 * Sends form requests through one shared loopj client and reports each outcome to an
 * OnRequestListener, using files under Constant.jsonPath as a cache keyed by the URL-encoded
 * request URL. request can answer from that cache before going to the network, saves successful
 * responses when asked, and falls back to the cached file when the request fails; postUtf8Data
 * uses only the fallback. Each handler sits in the shared pending set from its creation until
 * loopj calls onFinish.
 */
package com.yang.util.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.caltenia.yingji.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class LoadManager {
    private static final String TAG = LoadManager.class.getName();
    
    /**
     * One client serves every call in this class, so a header added to it stays on it for later
     * requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient() {
        // loopj hands every request its one shared context, where parallel requests read each other's
        // connection; each request gets a context of its own over the shared one.
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    // loopj holds a handler only weakly once its request has run, so the handlers wait here until they finish.
    private static final Set<AsyncHttpResponseHandler> pending = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());
    

    public static void init(Context context){
        
    }

    
    /**
     * Posts pairs as a UTF-8 form body to requestUrl; success passes the response on, while
     * failure reports the URL's cache file as success if it exists, or otherwise reports false
     * with loopj's message. Nothing is written to the cache here.
     */
    public static void postUtf8Data(final String requestUrl,List<NameValuePair> pairs, final OnRequestListener listener){
        final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, String response) {
                listener.onRequestFinish(true, response);
            }
            
            @Override
            public void onFailure(Throwable ex, String message) {
                String codedUrl = URLEncoder.encode(requestUrl);
                String path = Constant.jsonPath+codedUrl;
                File file = new File(path);
                if (file.exists()) {
                    String json = null;
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] bs = new byte[1024];
                        int len = 0;
                        while ((len = fis.read(bs)) > 0) {
                            // The bytes are gathered first and decoded once with the default
                            // charset, so a character split across two chunks stays whole.
                            bytes.write(bs, 0, len);
                        }
                        json = bytes.toString();
                        
                        fis.close();
                        // Cached data is reported with isSuccess true, so the listener cannot tell
                        // it apart from a live response.
                        listener.onRequestFinish(true, json);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    /**不能从缓存获取数据*/
                    listener.onRequestFinish(false, message+"");
                }
                
            }

            @Override
            public void onFinish() {
                // Drops the strong reference taken below once loopj is done with this handler,
                // after either success or failure.
                pending.remove(this);
            }
        };
        // Added before the request is sent, so the handler is held for the whole request.
        pending.add(handler);

        
        Log.e("XXX", requestUrl+" start "+System.currentTimeMillis());
        UrlEncodedFormEntity reqEntity = null;
        try {
            // If UTF-8 were unsupported, reqEntity stays null and the post goes out without a
            // body.
            reqEntity = new UrlEncodedFormEntity(pairs,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Set on the shared client, so this header also goes out with later requests it sends,
        // including those from request.
        client.addHeader("Content-Type"
                , "application/x-www-form-urlencoded; charset=utf-8");
        client.post(null
                , requestUrl
                , reqEntity
                , "application/x-www-form-urlencoded; charset=utf-8"
                , handler);
        
        
    }
    
    /**
     * Sends pairs to requestUrl by GET or POST, chosen from type regardless of case; isCache saves
     * a non-empty successful response to the URL's cache file. With preferCache and an existing
     * cache file the listener is called twice: first with the cached text here, then with the
     * network result or the failure fallback.
     */
    public static void request (final String requestUrl
            , RequestParams pairs
            , final OnRequestListener listener
            , final String type
            , final boolean isCache
            , boolean preferCache){
        
        //优先使用缓存时先取出缓存数据，如果缓存数据存在
        if(preferCache){
            String codedUrl = URLEncoder.encode(requestUrl);
            String path = Constant.jsonPath+codedUrl;
            File file = new File(path);
            // This read runs on the calling thread before the request is made and does not stop
            // the request below.
            if(file.exists()){
                String json = null;
                try {
                    FileInputStream fis = new FileInputStream(file);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] bs = new byte[1024];
                    int len = 0;
                    while((len = fis.read(bs))>0){
                        bytes.write(bs,0,len);
                    }
                    json = bytes.toString();
                    
                    listener.onRequestFinish(true, json);
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        
        final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, String response) {
                listener.onRequestFinish(true, response+"");
                // Caching is skipped when Constant.jsonPath is null; the listener has already been
                // called by then, so a failed write is only logged.
                if(Constant.jsonPath!=null){
                    if(isCache&&!TextUtils.isEmpty(response)){//如果缓存保存json
                        
                        String codedUrl = URLEncoder.encode(requestUrl);
                        String path = Constant.jsonPath+codedUrl;
                        File file = new File(path);
                        
                        if(!file.getParentFile().exists()){
                            file.getParentFile().mkdirs();
                        }
                        // The old file is deleted and a new one created, then the response is
                        // written with the platform default charset, the same charset the reads
                        // decode with.
                        if(file.exists()){
                            file.delete();
                        }
                        
                        try {
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            fos.write(response.getBytes());
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG," cache : "+ file.getAbsolutePath());
                    }
                }
                
            }
            
            @Override
            public void onFailure(Throwable ex, String message) {
                // Same fallback as postUtf8Data: an existing cache file is reported as success,
                // otherwise false with loopj's message.
                String codedUrl = URLEncoder.encode(requestUrl);
                String path = Constant.jsonPath+codedUrl;
                File file = new File(path);
                if (file.exists()) {
                    String json = null;
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] bs = new byte[1024];
                        int len = 0;
                        while ((len = fis.read(bs)) > 0) {
                            bytes.write(bs, 0, len);
                        }
                        json = bytes.toString();
                        
                        listener.onRequestFinish(true, json);
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    listener.onRequestFinish(false, message+"");
                }
                
                
            }

            @Override
            public void onFinish() {
                pending.remove(this);
            }
        };
        pending.add(handler);

        
        Log.e("XXX", requestUrl+" start "+System.currentTimeMillis());
        // A null params object is replaced so that the resource value can still be added.
        if(pairs==null){
            pairs = new RequestParams();
        }
        // Every request sent from here carries resource set to Constant.channel, on top of the
        // caller's params.
        pairs.put("resource", Constant.channel);
        // Any type other than get or post sends nothing: the handler stays in pending and the
        // listener is not called.
        if("get".equalsIgnoreCase(type)){
            client.get(requestUrl, pairs, handler);
        } else if("post".equalsIgnoreCase(type)){
            client.post(requestUrl, pairs, handler);
        } else{
            Log.e(TAG,"not get either post");
        }
    }
    
}
