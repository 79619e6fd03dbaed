/*
 * Drives LoginUtil against the test server: a detail refresh after a server-side rename must
 * update the login that isLogin() returns, and then a failed Login and a logOut must each leave
 * isLogin() invalid.
 */
package com.caltenia.yingji;

import static org.junit.Assert.*;

import android.app.Activity;

import com.caltenia.yingji.domain.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginUtilTest extends AppTestCase {
	// A user_show refresh re-saves the login isLogin() reads back; a failed login and logOut clear it.
	@Test
	public void savedLoginRefreshedAndCleared() {
		saveLogin("13800000001", "123456");
		// The rename happens only on the server, so the new name can reach isLogin() only through
		// the refresh.
		server.call("modify_user_name", "user_id=1&user_name=新名");
		boolean[] r = new boolean[2];
		LoginUtil.LoginListener l = (ok, info) -> {
			r[0] = true;
			r[1] = ok;
		};
		LoginUtil.getInstance().requestDetailUserInfo(l);
		waitFor(() -> r[0]);
		assertTrue(r[1]);
		UserInfo u = LoginUtil.getInstance().isLogin();
		assertEquals(1, u.getUserid());
		assertEquals("新名", u.getUsername());
		assertEquals(2, u.getYingjis_count());
		// Reset so the next waitFor waits for the Login callback and not the earlier one.
		r[0] = false;
		LoginUtil.getInstance().Login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001", "000000", l);
		waitFor(() -> r[0]);
		assertFalse(r[1]);
		assertFalse(LoginUtil.getInstance().isLogin().isValid());
		saveLogin("13800000001", "123456");
		assertTrue(LoginUtil.getInstance().isLogin().isValid());
		LoginUtil.getInstance().logOut();
		assertFalse(LoginUtil.getInstance().isLogin().isValid());
	}
}
