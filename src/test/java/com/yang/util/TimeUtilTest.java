/*
 * Checks TimeUtil's relative-time labels by writing instants at set offsets from the current clock
 * as minute-precision strings and comparing the returned text, with the default time zone pinned
 * while the test runs.
 */
package com.yang.util;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {
	// Times read as whole hours/days/years ago; under an hour, future or unreadable is "刚刚"; stamps are seconds.
	@Test
	public void relativeTimes() {
		TimeZone tz = TimeZone.getDefault();
		// SimpleDateFormat writes in the default zone, so pinning it fixes the zone of every
		// string below; the finally block puts back the earlier default for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		try {
			long now = System.currentTimeMillis(), min = 60000, h = 60 * min, d = 24 * h;
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			assertEquals("2小时前", TimeUtil.getRelativeTimeStr(f.format(new Date(now - 2 * h - min))));
			assertEquals("3天前", TimeUtil.getRelativeTimeStr(f.format(new Date(now - 3 * d - min))));
			assertEquals("1年前", TimeUtil.getRelativeTimeStr(f.format(new Date(now - 400 * d))));
			assertEquals("刚刚", TimeUtil.getRelativeTimeStr(f.format(new Date(now - 10 * min))));
			assertEquals("刚刚", TimeUtil.getRelativeTimeStr(f.format(new Date(now + 5 * h))));
			assertEquals("刚刚", TimeUtil.getRelativeTimeStr("昨天"));
			assertEquals("3天前", TimeUtil.getRelaStrStamp("" + (now - 3 * d - min) / 1000));
		} finally {
			TimeZone.setDefault(tz);
		}
	}
}
