package com.yang.util.net;

import static org.junit.Assert.*;

import com.caltenia.yingji.AppTestCase;
import com.caltenia.yingji.Constant;

import org.junit.Test;

public class LoadManagerTest extends AppTestCase {
	private final String[] got = new String[2];

	private void get(String url, boolean cache) {
		got[0] = got[1] = null;
		LoadManager.request(url, null, (ok, data) -> {
			got[1] = data;
			got[0] = "" + ok;
		}, "get", cache, false);
		waitFor(() -> got[0] != null);
	}

	// With the server down a cached answer comes back as success; an uncached url fails.
	@Test
	public void cacheFallbackWhenServerDown() {
		String url = Constant.usershowUrl + "?user_id=1";
		get(url, true);
		String live = got[1];
		assertTrue(live.contains("\"ErrorCode\":0"));
		server.stop();
		get(url, false);
		assertEquals("true", got[0]);
		assertEquals(live, got[1]);
		get(Constant.usershowUrl + "?user_id=2", false);
		assertEquals("false", got[0]);
	}
}
