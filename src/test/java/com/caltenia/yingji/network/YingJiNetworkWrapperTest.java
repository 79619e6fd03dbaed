/*
 * Checks both `YingJiNetworkWrapper` string-request entry points against a local HTTP server that
 * answers every request with 401. For each, the server must see exactly two hits before the
 * listener's `onFailed` receives an error.
 */
package com.caltenia.yingji.network;

import static org.junit.Assert.assertEquals;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.caltenia.yingji.AppTestCase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class YingJiNetworkWrapperTest extends AppTestCase {

	// A request that the server refuses (401) is sent once more, then reported as failed, direct or not.
	@Test
	public void refusedRequestRetriesOnceThenFails() throws Exception {
		AtomicInteger hits = new AtomicInteger();
		// Binds the loopback interface on port 0, so the system picks a free port; the real port
		// is read back for the URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			hits.incrementAndGet();
			// Every request is counted and refused with status 401 and the two-byte body "no".
			ex.sendResponseHeaders(401, 2);
			ex.getResponseBody().write("no".getBytes());
			ex.close();
		});
		http.start();
		// A real Volley queue on the Robolectric application sends over actual sockets to the
		// local server.
		RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/x";
			for (boolean direct : new boolean[] { true, false }) {
				// The hit count is reset for each entry point; the one-element array lets the
				// anonymous listener record the error for `waitFor`.
				hits.set(0);
				VolleyError[] failed = new VolleyError[1];
				CommonLoadListener<String, VolleyError> listener = new CommonLoadListener<String, VolleyError>() {
					public boolean onSuccess(String ret) { return true; }
					public boolean onFailed(VolleyError e) { failed[0] = e; return true; }
				};
				if (direct) YingJiNetworkWrapper.addStringRequestDirect(url, new HashMap<String, String>(), listener, queue);
				else YingJiNetworkWrapper.addStringRequest(url, new HashMap<String, String>(), listener, queue);
				waitFor(() -> failed[0] != null);
				// Two hits means the first send plus one retry, and no more.
				assertEquals(2, hits.get());
			}
		} finally {
			// Stopping the queue ends its dispatcher threads, and stopping the server frees its
			// port, even when an assertion fails.
			queue.stop();
			http.stop(0);
		}
	}
}
