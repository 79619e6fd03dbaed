package com.yang.util.net;

import static org.junit.Assert.*;

import com.caltenia.yingji.AppTestCase;
import com.caltenia.yingji.Constant;

import org.junit.Test;

public class LoadManagerTest extends AppTestCase {
	/**
	 * got[0] is "true" or "false" once a callback has run, and got[1] is its data; waitFor polls
	 * got[0].
	 */
	private final String[] got = new String[2];

	private void get(String url, boolean cache) {
		get(url, cache, false);
	}

	private void get(String url, boolean cache, boolean preferCache) {
		got[0] = got[1] = null;
		LoadManager.request(url, null, (ok, data) -> {
			// Later callbacks for the same request are ignored, so got keeps the first answer.
			if (got[0] != null) return;
			got[1] = data;
			got[0] = "" + ok;
		}, "get", cache, preferCache);
		waitFor(() -> got[0] != null);
	}

	// With the server down a cached answer comes back as success, also first when the cache is
	// preferred, and whole where a character spans two 1024-byte reads; an uncached url fails.
	@Test
	public void cacheFallbackWhenServerDown() {
		// 影 is 3 bytes in UTF-8, so 400 of them make 1200 bytes, enough to cross the 1024-byte
		// read boundary.
		server.call("modify_user_name", "user_id=1&user_name=" + "影".repeat(400));
		String url = Constant.usershowUrl + "?user_id=1";
		get(url, true);
		String live = got[1];
		assertTrue(live.contains("\"ErrorCode\":0"));
		// From here on, any answer can only come from the cache.
		server.stop();
		get(url, false);
		assertEquals("true", got[0]);
		assertEquals(live, got[1]);
		assertTrue(live.contains("影".repeat(400)));
		get(Constant.usershowUrl + "?user_id=2", false);
		assertEquals("false", got[0]);
		get(url, false, true);
		assertEquals(live, got[1]);
	}
}
