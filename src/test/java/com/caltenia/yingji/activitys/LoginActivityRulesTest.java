package com.caltenia.yingji.activitys;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityRulesTest {
	// A phone is 11 digits starting 13x, 14x, 15x but 154, 17x or 18x, at login and at registration.
	@Test
	public void isMobileNO() {
		// Each allowed prefix is checked against both activities, since each keeps its own static
		// isMobileNO.
		for (String s : new String[] { "13012345678", "14712345678", "15912345678", "17012345678", "18212345678", "18912345678" }) {
			assertTrue(s, LoginActivity.isMobileNO(s));
			assertTrue(s, PhoneRegistActivity.isMobileNO(s));
		}
		// These are refused: the 154 prefix, the 128 prefix, 10 and 12 digits, and a letter in the
		// last place.
		for (String s : new String[] { "15412345678", "12812345678", "1381234567", "138123456789", "1381234567a" }) {
			assertFalse(s, LoginActivity.isMobileNO(s));
			assertFalse(s, PhoneRegistActivity.isMobileNO(s));
		}
	}
}
