/*
 * Keeps one lazily created, process-wide Volley request queue; init must run before add, since add
 * uses the queue directly.
 */
package com.caltenia.yingji.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class GlobalVollyNetWorker {
	
	private volatile RequestQueue globalQueue;
	
	private GlobalVollyNetWorker() {
	}

	private static class InstanceHolder {
		/**
		 * Created once, when getInstance first loads the holder class.
		 */
		static GlobalVollyNetWorker instance = new GlobalVollyNetWorker();
	}
	
	public static GlobalVollyNetWorker getInstance() {
		return InstanceHolder.instance;
	}
	
	public void init(Context appContext) {
		if (globalQueue == null) {
			synchronized (GlobalVollyNetWorker.class) {
				if (globalQueue == null) {
					globalQueue = Volley.newRequestQueue(appContext);
					// The queue is stopped right after creation; add starts it again after each
					// enqueue.
					globalQueue.stop();
				}
			}
		}
	}
	
	public synchronized <T> Request<T> add(Request<T> request) {
		Request<T> req = globalQueue.add(request);
		globalQueue.start();
		return req;
	}
}
