/*
 * Runs the account screens end to end against the test server: launch routing, phone and social
 * login, guest browsing, registration and password reset by SMS code, and logout. to() follows and
 * checks the activity just started, opens() only checks the next started intent, and userId()
 * reads the stored login, giving 0 for nobody. verifyPhone and setPwd hold the code and password
 * pages shared by the register and reset flows, which differ in the link tapped and the stype
 * extra.
 */
package com.caltenia.yingji.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import com.caltenia.yingji.AppTestCase;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yingji.server.ApiServer;

public class AccountJobsTest extends AppTestCase {

	/**
	 * Test accounts set through UMServiceFactory outlive a test unless cleared, and a leftover one
	 * would let another test's social login succeed.
	 */
	@After
	public void clearAccounts() {
		UMServiceFactory.clearTestAccounts();
	}

	/**
	 * If nothing was started, the class is compared with null, so the assertion fails and names
	 * the expected class instead of throwing a NullPointerException.
	 */
	private static Activity to(Activity a, Class<?> cls) throws Exception {
		Activity n = follow(a);
		assertEquals(cls, n == null ? null : n.getClass());
		return n;
	}

	/**
	 * getNextStartedActivity takes the intent off the queue, so a later to() or opens() on the
	 * same activity sees the start after it.
	 */
	private static void opens(Activity a, Class<?> cls) {
		Intent n = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), n == null ? null : n.getComponent().getClassName());
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static int userId() {
		return LoginUtil.getInstance().isLogin().isValid() ? LoginUtil.getInstance().isLogin().getUserid() : 0;
	}

	/**
	 * Resolves the launcher activity from the manifest, so the test fails if the launcher entry
	 * stops being the splash, then starts it with that same intent.
	 */
	private static Activity launch() throws Exception {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
		assertEquals(SplashActivity.class.getName(), r.activityInfo.name);
		i.setClassName(r.activityInfo.packageName, r.activityInfo.name);
		Activity splash = start(SplashActivity.class, i);
		// The splash must start nothing at once; it must be finishing once the main looper's clock
		// has moved 1500 ms, and the caller then follows whatever it opened.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(splash.isFinishing());
		return splash;
	}

	private static Activity loginActivity() {
		return start(LoginActivity.class);
	}

	// The launcher opens the splash, then login on a fresh install, main when a login is saved.
	@Test
	public void launcherOpensLoginOrMain() throws Exception {
		to(launch(), LoginActivity.class);
		saveLogin("13800000001", "123456");
		to(launch(), MainActivity.class);
	}

	// Login rules: bad phone, short password, wrong password give their toasts and log nobody in.
	@Test
	public void phoneLoginErrors() throws Exception {
		Activity a = loginActivity();
		// A 12x prefix is not an accepted mobile number, so this is refused before any dialog
		// appears.
		type(a, R.id.edit_login_phonenum, "12800000001");
		type(a, R.id.edit_login_pwd, "123456");
		click(a, R.id.btn_login_login);
		assertEquals("请输入有效的手机号", lastToast());
		assertNull(ShadowDialog.getLatestDialog());
		type(a, R.id.edit_login_phonenum, "13800000001");
		type(a, R.id.edit_login_pwd, "12345");
		click(a, R.id.btn_login_login);
		assertEquals("密码最少6位哦", lastToast());
		assertNull(ShadowDialog.getLatestDialog());
		type(a, R.id.edit_login_pwd, "654321");
		click(a, R.id.btn_login_login);
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// throwing.
		waitFor(() -> String.valueOf(lastToast()).startsWith("登录失败:"));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, userId());
	}

	// The seeded phone and password log in and open main; phone+pwd extras log in by themselves.
	@Test
	public void phoneLogin() throws Exception {
		Activity a = loginActivity();
		type(a, R.id.edit_login_phonenum, "13800000002");
		type(a, R.id.edit_login_pwd, "654321");
		click(a, R.id.btn_login_login);
		waitFor(a::isFinishing);
		opens(a, MainActivity.class);
		assertEquals(2, userId());
		// The recorded login query must not carry the text pwd.
		assertFalse(server.lastQuery("login").contains("pwd"));
		Activity b = start(LoginActivity.class, new Intent(a, LoginActivity.class).putExtra("phone", "13800000003").putExtra("pwd", "111111"));
		waitFor(b::isFinishing);
		to(b, MainActivity.class);
		assertEquals(3, userId());
	}

	// A Weibo and a WeChat account each log in as a new user via trd_login; none gives no login.
	@Test
	public void socialLogin() throws Exception {
		Map<String, Object> sina = new HashMap<String, Object>();
		sina.put("uid", "5001");
		sina.put("screen_name", "微博甲");
		sina.put("gender", 1);
		UMServiceFactory.setTestAccount(SHARE_MEDIA.SINA, "5001", sina);
		Activity a = loginActivity();
		click(a, R.id.btn_login_bysina);
		waitFor(a::isFinishing);
		opens(a, MainActivity.class);
		// The Weibo user takes id 5 and the WeChat user id 6, so the two logins must run in this
		// order.
		assertEquals(5, userId());
		assertTrue(server.call("user_show", "user_id=5").contains("微博甲"));

		Map<String, Object> wx = new HashMap<String, Object>();
		wx.put("openid", "wx77");
		wx.put("nickname", "微信乙");
		wx.put("sex", 2);
		UMServiceFactory.setTestAccount(SHARE_MEDIA.WEIXIN, "wx77", wx);
		Activity b = loginActivity();
		click(b, R.id.btn_login_bywx);
		waitFor(b::isFinishing);
		to(b, MainActivity.class);
		assertEquals(6, userId());
		assertTrue(server.call("user_show", "user_id=6").contains("微信乙"));

		// With no test account set, neither button may log in; the last toast after both taps is
		// 授权错误.
		UMServiceFactory.clearTestAccounts();
		Activity c = loginActivity();
		click(c, R.id.btn_login_bysina);
		click(c, R.id.btn_login_bywx);
		assertEquals("授权错误", lastToast());
		assertFalse(c.isFinishing());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	// Platform login error path: a platform login that trd_login refuses toasts 登录失败 and stays on login.
	@Test
	public void socialLoginRefusedToasts() throws Exception {
		Map<String, Object> wx = new HashMap<String, Object>();
		wx.put("openid", "");
		wx.put("sex", 1);
		UMServiceFactory.setTestAccount(SHARE_MEDIA.WEIXIN, "", wx);
		Activity a = loginActivity();
		click(a, R.id.btn_login_bywx);
		waitFor(() -> "登录失败，请重试".equals(lastToast()));
		assertFalse(a.isFinishing());
		assertEquals(0, userId());
	}

	// 随便看看 opens main with no user; its + and 我的 send the guest to login.
	@Test
	public void guestLooksAround() throws Exception {
		Activity a = loginActivity();
		click(a, R.id.tv_login_guest);
		Activity m = to(a, MainActivity.class);
		assertEquals(0, userId());
		// Each to() takes the next started activity, so the + tap and the 我的 tap must each open
		// login on their own.
		click(m, R.id.btn_main_add);
		to(m, LoginActivity.class);
		click(m, R.id.tv_main_mine);
		to(m, LoginActivity.class);
	}

	/**
	 * stype is 1 from the register link and 2 from forgot-password, as the callers pass it. A
	 * ten-digit number is refused locally. With a valid number the wait needs both the enabled
	 * code field and a code recorded by the server, so the typed code is the one just sent.
	 * Returns whatever the phone page opens when it finishes.
	 */
	private Activity verifyPhone(Activity login, int linkId, int stype, String mobile) throws Exception {
		click(login, linkId);
		Activity p = to(login, PhoneRegistActivity.class);
		assertEquals(stype, p.getIntent().getIntExtra("stype", 0));
		type(p, R.id.edit_phonereg_phonenum, "1380000000");
		click(p, R.id.tv_phonereg_send);
		assertEquals("手机号码无效", lastToast());
		type(p, R.id.edit_phonereg_phonenum, mobile);
		click(p, R.id.tv_phonereg_send);
		waitFor(() -> p.findViewById(R.id.edit_phonereg_authcode).isEnabled() && server.lastAuthCode(mobile) != null);
		type(p, R.id.edit_phonereg_authcode, server.lastAuthCode(mobile));
		click(p, R.id.btn_phonereg_next);
		waitFor(p::isFinishing);
		return follow(p);
	}

	/**
	 * A five-character password is refused first. With a valid one the page finishes into
	 * LoginActivity, which then finishes with no click and opens main, so the new account ends up
	 * logged in.
	 */
	private void setPwd(Activity a, int edit, int button, String pwd) throws Exception {
		type(a, edit, "12345");
		click(a, button);
		assertEquals("密码最少6位哦", lastToast());
		type(a, edit, pwd);
		click(a, button);
		waitFor(a::isFinishing);
		Activity l = to(a, LoginActivity.class);
		waitFor(l::isFinishing);
		to(l, MainActivity.class);
	}

	// 注册 -> code by SMS -> password -> registered and logged in on main.
	@Test
	public void registerByPhone() throws Exception {
		String mobile = "13900000009";
		Activity s = verifyPhone(loginActivity(), R.id.tv_login_reg, 1, mobile);
		assertEquals(PwdSetActivity.class, s.getClass());
		setPwd(s, R.id.edit_pwdset_pwd, R.id.btn_pwdset_next, "abc123");
		assertTrue(server.userId(mobile) > 0);
		assertEquals(server.userId(mobile), userId());
		assertEquals("abc123", server.password(mobile));
		// As with login, the register query must not contain the text pwd, yet the server ends up
		// holding abc123.
		assertFalse(server.lastQuery("register").contains("pwd"));
	}

	// Register rules: a registered phone gets no code, a wrong code is refused and nothing opens.
	@Test
	public void registerErrors() throws Exception {
		Activity p = start(PhoneRegistActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhoneRegistActivity.class).putExtra("stype", 1));
		type(p, R.id.edit_phonereg_phonenum, "13800000001");
		click(p, R.id.tv_phonereg_send);
		// 13800000001 is already registered, so the send fails, the send button stays usable and
		// next stays disabled.
		waitFor(() -> String.valueOf(lastToast()).startsWith("发送验证码失败"));
		assertTrue(p.findViewById(R.id.tv_phonereg_send).isEnabled());
		assertFalse(p.findViewById(R.id.btn_phonereg_next).isEnabled());
		type(p, R.id.edit_phonereg_phonenum, "13900000008");
		click(p, R.id.tv_phonereg_send);
		waitFor(() -> p.findViewById(R.id.btn_phonereg_next).isEnabled());
		// A made-up code for a fresh number is refused, and the page neither finishes nor starts
		// anything.
		type(p, R.id.edit_phonereg_authcode, "0000");
		click(p, R.id.btn_phonereg_next);
		waitFor(() -> String.valueOf(lastToast()).startsWith("验证码验证失败"));
		assertFalse(p.isFinishing());
		assertNull(shadowOf(p).getNextStartedActivity());

		// with the server down, neither a code checked nor a code sent passes as done
		server.stop();
		try {
			// The last toast already starts with 验证码验证失败 from the wrong code, so the wait watches
			// the toast count to see that a new toast was shown.
			int n = ShadowToast.shownToastCount();
			click(p, R.id.btn_phonereg_next);
			waitFor(() -> ShadowToast.shownToastCount() > n);
			assertTrue(lastToast().startsWith("验证码验证失败"));
			assertNull(shadowOf(p).getNextStartedActivity());
			click(p, R.id.tv_phonereg_send);
			waitFor(() -> p.findViewById(R.id.tv_phonereg_send).isEnabled());
			assertTrue(lastToast().startsWith("发送验证码失败"));
		} finally {
			// The field is reassigned to a new server so code after this test does not reach the
			// stopped one.
			server = ApiServer.start();
		}
	}

	// 忘记密码 -> code by SMS -> new password -> logged in with it; the old one no longer works.
	@Test
	public void resetPassword() throws Exception {
		String mobile = "13800000004";
		Activity r = verifyPhone(loginActivity(), R.id.tv_login_forgotpwd, 2, mobile);
		assertEquals(PwdResetActivity.class, r.getClass());
		setPwd(r, R.id.edit_pwdset_pwd, R.id.btn_pwdset_next, "new456");
		// The reset keeps the same account: the login after setPwd is user 4, and the server holds
		// new456.
		assertEquals(4, userId());
		assertEquals("new456", server.password(mobile));
		assertTrue(server.call("login", "mobile=" + mobile + "&pwd=222222").contains("\"ErrorCode\":400001"));
	}

	// 我的 设置 退出登录 clears the login and returns to login; the next start opens login.
	@Test
	public void logOut() throws Exception {
		saveLogin("13800000001", "123456");
		Activity m = start(MainActivity.class);
		click(m, R.id.tv_main_mine);
		click(m, R.id.ibtn_mine_setting);
		Activity s = to(m, SettingActivity.class);
		click(s, R.id.btn_setting_logout);
		// Logout finishes the settings page at once, with no wait needed.
		assertTrue(s.isFinishing());
		to(s, LoginActivity.class);
		assertEquals(0, userId());
		// The cleared login also holds for a new launch, which routes to login again.
		to(launch(), LoginActivity.class);
	}
}
