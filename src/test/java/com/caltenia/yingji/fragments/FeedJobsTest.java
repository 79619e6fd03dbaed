/*
 * Runs end-to-end UI tests on Robolectric against a local `ApiServer` held in the `server` field
 * inherited from `AppTestCase`. Each test starts activities, lets their requests finish by idling
 * the paused main looper and polling with `waitFor`, then reads rows, tab labels, dialogs and
 * toasts back out of the views. Server state is checked through `server.call` and its counters.
 * Tests that stop the server start a new one in a finally block, so later tests still have one.
 */
package com.caltenia.yingji.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.caltenia.yingji.AppTestCase;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.R;
import com.caltenia.yingji.activitys.DetailActivity;
import com.caltenia.yingji.activitys.FollowersListActivity;
import com.caltenia.yingji.activitys.FriendListActivity;
import com.caltenia.yingji.activitys.LoginActivity;
import com.caltenia.yingji.activitys.MainActivity;
import com.caltenia.yingji.activitys.UserZoneActivity;
import com.caltenia.yingji.domain.MainItem;
import com.caltenia.yingji.domain.UserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import yingji.server.ApiServer;

public class FeedJobsTest extends AppTestCase {

	/**
	 * Advances the paused main-looper clock by two seconds, running every posted or delayed task
	 * that falls due in that window.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Unwraps a `HeaderViewListAdapter` so header and footer rows are not counted. Each row is
	 * inflated afresh with `v` as parent, and the text of view `id` is collected, which must be a
	 * `TextView`.
	 */
	private static List<String> rows(AdapterView<?> v, int id) {
		Adapter a = v.getAdapter();
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) r.add(((TextView) a.getView(i, null, v).findViewById(id)).getText().toString());
		return r;
	}

	/**
	 * The id names a pull-to-refresh wrapper; the list or grid inside it is what holds the
	 * adapter.
	 */
	private static AdapterView<?> grid(Activity a, int id) {
		return (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * Finds the fragment tagged "main", then the pager page by the "android:switcher:<pager
	 * id>:<index>" tag that `FragmentPagerAdapter` gives its pages. A page not yet created yields
	 * null and fails here.
	 */
	private static View page(Activity a, int i) {
		Fragment main = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("main");
		return main.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main_parent + ":" + i).getView();
	}

	/**
	 * Counts live Volley `NetworkDispatcher` threads across the whole JVM, so a recreated activity
	 * can be checked for leaving its old queues running.
	 */
	private static long dispatchers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
	}

	/** Pull-to-refresh without scroll animations, which spin forever on Robolectric's paused clock. */
	private static PtrFrameLayout ptr(Activity a, int i) {
		PtrFrameLayout p = (PtrFrameLayout) page(a, i).findViewById(R.id.load_more_list_view_ptr_frame);
		// Close, header-close and minimum-loading times are zeroed on every call, so each lookup
		// of a page's frame also disarms its animations.
		p.setDurationToClose(0);
		p.setDurationToCloseHeader(0);
		p.setLoadingMinTime(0);
		return p;
	}

	private static ListView feed(Activity a, int i) {
		return (ListView) page(a, i).findViewById(R.id.load_more_small_image_list_view);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole decor view, so ids inside fragments are found too.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The indicator's first child is taken as the tab strip; each of its children is read as a
	 * `TextView` label.
	 */
	private static List<String> tabs(Activity a) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator_mainpager)).getChildAt(0);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) r.add(((TextView) strip.getChildAt(i)).getText().toString());
		return r;
	}

	/**
	 * Clicks entry `i` of the most recent popup window's `ll_popup` container, then idles so the
	 * click's work runs.
	 */
	private static void popup(int i) {
		ViewGroup ll = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_popup);
		ll.getChildAt(i).performClick();
		idle();
	}

	/**
	 * A null `edit` leaves the text field alone and a `checkId` of 0 clicks nothing; the positive
	 * button is always pressed, followed by an idle.
	 */
	private static void dialog(String edit, int checkId) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (edit != null) ((EditText) d.findViewById(R.id.edit_dialog_edit)).setText(edit);
		if (checkId != 0) d.findViewById(checkId).performClick();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Returns the raw `user_show` response, which the tests probe with `contains` on JSON
	 * fragments.
	 */
	private String user(int id) {
		return server.call("user_show", "user_id=" + id);
	}

	/** Guest feed tabs, 最新/热门 order, pull-to-refresh, load-more; 关注 tab empty for user 4; failure text. */
	@Test
	public void homeFeed() throws Exception {
		// Without a saved login only two tabs exist. Both pages get their animations disabled
		// before the test waits for more than one row in each.
		MainActivity main = start(MainActivity.class);
		assertEquals(Arrays.asList("最新", "热门"), tabs(main));
		ptr(main, 1);
		ptr(main, 0);
		waitFor(() -> feed(main, 0).getAdapter().getCount() > 1 && feed(main, 1).getAdapter().getCount() > 1);
		assertEquals(Arrays.asList("雨后", "城市夜景", "周末野餐", "我家的猫", "海边的日落", "春天的花园"), rows(feed(main, 0), R.id.tv_item_mlist_title));
		assertEquals("海边的日落", rows(feed(main, 1), R.id.tv_item_mlist_title).get(0));

		// Five new posts by user 2 go in first. After the refresh the feed shows ten rows: the
		// five new ones, newest first, then the first five original titles.
		for (int i = 1; i <= 5; i++) server.call("publish", "user_id=2&title=新作" + i + "&imglist=/img/gen/FF0000/0_48x36.png");
		idle();
		ptr(main, 0).autoRefresh();
		waitFor(() -> rows(feed(main, 0), R.id.tv_item_mlist_title).get(0).equals("新作5"));
		assertEquals(10, rows(feed(main, 0), R.id.tv_item_mlist_title).size());
		ListView lv = feed(main, 0);
		// The list itself is the scroll listener. Reporting first row 0 with n of n rows visible,
		// then the idle state, triggers load-more, which adds the sixth original title at index
		// 10.
		int n = lv.getAdapter().getCount();
		((AbsListView.OnScrollListener) lv).onScroll(lv, 0, n, n);
		((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(feed(main, 0), R.id.tv_item_mlist_title).size() == 11);
		assertEquals("春天的花园", rows(lv, R.id.tv_item_mlist_title).get(10));

		// recreated, each tab keeps its category; the old pages' request threads end
		long threads = dispatchers();
		Activity again = recreate(main);
		ptr(again, 1);
		ptr(again, 0);
		waitFor(() -> feed(again, 1).getAdapter().getCount() > 1);
		assertEquals("海边的日落", rows(feed(again, 1), R.id.tv_item_mlist_title).get(0));
		// Waits until the dispatcher count falls back to what it was before the recreate.
		waitFor(() -> dispatchers() == threads);

		// User 4 is logged in, which adds a third 关注 tab; its tab view is clicked at strip index 2
		// before that page is read.
		saveLogin("13800000004", "222222");
		MainActivity main4 = start(MainActivity.class);
		assertEquals(Arrays.asList("最新", "热门", "关注"), tabs(main4));
		((ViewGroup) ((ViewGroup) main4.findViewById(R.id.indicator_mainpager)).getChildAt(0)).getChildAt(2).performClick();
		ptr(main4, 2);
		waitFor(() -> page(main4, 2).findViewById(R.id.layout_mainlist_empty).getVisibility() == View.VISIBLE);
		assertEquals("该分类下暂无内容", text(page(main4, 2), R.id.tv_common_empty_text));

		// A new activity started with the server stopped must show the failure text; the finally
		// block replaces the field with a fresh server.
		server.stop();
		try {
			MainActivity off = start(MainActivity.class);
			ptr(off, 0);
			waitFor(() -> page(off, 0).findViewById(R.id.layout_mainlist_empty).getVisibility() == View.VISIBLE);
			assertEquals("加载失败，下拉重新加载", text(page(off, 0), R.id.tv_common_empty_text));
		} finally {
			server = ApiServer.start();
		}
	}

	/** 我的 header from user_show, my 影集 and 收藏, long-press 删除. */
	@Test
	public void myPage() throws Exception {
		saveLogin("13800000001", "123456");
		// The name is changed on the server before the activity starts, so the header can only
		// show 小杨改名 if it reads `user_show`.
		server.call("modify_user_name", "user_id=1&user_name=小杨改名");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tv_main_mine);
		waitFor(() -> text(main, R.id.tv_mine_topname).equals("小杨改名"));
		// One grid serves both the 影集 and 收藏 tabs; the test switches back to 影集 before the long
		// press.
		AdapterView<?> gv = grid(main, R.id.gridview_mine);
		waitFor(() -> gv.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("雨后", "我家的猫"), rows(gv, R.id.iv_reative_title));
		click(main, R.id.rabtn_mine_fav);
		waitFor(() -> rows(gv, R.id.iv_reative_title).equals(Arrays.asList("周末野餐", "海边的日落")));
		click(main, R.id.rabtn_mine_film);

		// Long-presses position 0 with no view, then picks popup entry 1. Afterwards only 我家的猫
		// remains, and the server reports -1 for post 6.
		gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
		popup(1);
		waitFor(() -> gv.getAdapter().getCount() == 1);
		assertEquals(-1, server.viewCount(6));
		assertEquals(Arrays.asList("我家的猫"), rows(gv, R.id.iv_reative_title));
		assertEquals("删除成功", lastToast());
	}

	/** 我的 关注 and 粉丝 lists; a row opens that user's zone. */
	@Test
	public void followingAndFollowers() throws Exception {
		saveLogin("13800000001", "123456");
		// User 4 now follows user 1, which is why the 粉丝 list has three rows with 新来的 first.
		server.call("user_follow", "user_id=4&des_user_id=1&follow=1");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tv_main_mine);
		click(main, R.id.btn_mine_watchCount);
		Activity friends = follow(main);
		ListView lv = (ListView) grid(friends, R.id.listview_friend_list);
		waitFor(() -> rows(lv, R.id.tv_item_friend_name).size() == 2);
		assertEquals(Arrays.asList("旅行者Tom", "阿花"), rows(lv, R.id.tv_item_friend_name));
		// Positions in the list include header rows, so `h + 1` selects the second data row, 阿花.
		int h = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(h + 1, null, lv), h + 1, h + 1);
		Activity zone = follow(friends);
		assertTrue(zone instanceof UserZoneActivity);
		assertEquals("阿花", text(zone, R.id.tv_userzone_name));

		click(main, R.id.btn_mine_fansCount);
		Activity fans = follow(main);
		ListView fv = (ListView) grid(fans, R.id.listview_friend_list);
		waitFor(() -> rows(fv, R.id.tv_item_friend_name).size() == 3);
		assertEquals(Arrays.asList("新来的", "旅行者Tom", "阿花"), rows(fv, R.id.tv_item_friend_name));

		// paging past the end says only 没有更多了; a page that fails says 加载失败 once
		assertEquals("没有更多了", pullUp(fans));
		assertEquals("没有更多了", pullUp(friends));
		// Files under `Constant.jsonPath` are deleted before the server stops, so the failing
		// pulls start with that directory empty.
		for (File f : new File(Constant.jsonPath).listFiles()) f.delete();
		server.stop();
		try {
			assertEquals("加载失败", pullUp(fans));
			assertEquals("加载失败", pullUp(friends));
		} finally {
			server = ApiServer.start();
		}
		// without a user the lists close at once
		for (Class<? extends Activity> c : Arrays.asList(FriendListActivity.class, FollowersListActivity.class)) {
			// Started with no intent extras, each list activity must already be finishing.
			assertTrue(start(c).isFinishing());
		}
	}

	/** Pulls list a's next page and returns the one toast that it shows. */
	private static String pullUp(Activity a) {
		// The activity is its own pull listener and is called with a null view. After the first
		// new toast an extra idle gives any second toast time to appear, and exactly one new toast
		// is allowed.
		int n = ShadowToast.shownToastCount();
		((PullToRefreshBase.OnRefreshListener2<?>) a).onPullUpToRefresh(null);
		waitFor(() -> ShadowToast.shownToastCount() > n);
		idle();
		assertEquals(n + 1, ShadowToast.shownToastCount());
		return lastToast();
	}

	/** A user's zone refreshed from tuser_show, their 影集, follow toggle, guest sent to login, cell opens detail. */
	@Test
	public void userZoneAndFollow() throws Exception {
		saveLogin("13800000001", "123456");
		// The intent carries a stale name for user 3, so 旅行者Tom on screen proves a refresh from
		// the server. User 1 already follows user 3 at the start.
		UserInfo tom = new UserInfo();
		tom.setUserid(3);
		tom.setUsername("旧名");
		tom.setUser_gender("m");
		UserZoneActivity zone = start(UserZoneActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserZoneActivity.class).putExtra("userInfo", tom));
		waitFor(() -> text(zone, R.id.tv_userzone_name).equals("旅行者Tom"));
		assertEquals("已关注", text(zone, R.id.btn_userzone_follow));
		AdapterView<?> gv = (AdapterView<?>) zone.findViewById(R.id.gv_userzone);
		waitFor(() -> gv.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("城市夜景", "海边的日落"), rows(gv, R.id.iv_reative_title));

		// Each click flips the label and the server's follow state between user 1 and user 3.
		click(zone, R.id.btn_userzone_follow);
		waitFor(() -> text(zone, R.id.btn_userzone_follow).equals("关注"));
		assertFalse(server.isFollowing(1, 3));
		click(zone, R.id.btn_userzone_follow);
		waitFor(() -> text(zone, R.id.btn_userzone_follow).equals("已关注"));
		assertTrue(server.isFollowing(1, 3));

		// Clicking cell 0 with no view must start `DetailActivity` with the `MainItem` whose id is
		// "5".
		gv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(zone).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", ((MainItem) detail.getSerializableExtra("item")).getId());

		// With `loginData` removed the user is a guest: the follow button opens `LoginActivity`
		// and the server's follow state stays unchanged.
		Constant.mainSp.edit().remove("loginData").commit();
		click(zone, R.id.btn_userzone_follow);
		assertEquals(LoginActivity.class.getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.isFollowing(1, 3));
	}

	/** 编辑资料: short nickname refused, nickname, gender, signature and avatar saved on the server. */
	@Test
	public void editProfile() throws Exception {
		saveLogin("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tv_main_mine);
		click(main, R.id.btn_mine_editinfo);
		Activity edit = follow(main);

		click(edit, R.id.rl_infoedit_nickname);
		// A one-character nickname must be refused with a toast before any request.
		dialog("杨", 0);
		assertEquals("昵称最少2个字哦", lastToast());
		click(edit, R.id.rl_infoedit_nickname);
		dialog("杨二号", 0);
		waitFor(() -> text(edit, R.id.tv_infoedit_nickname).equals("杨二号"));
		assertTrue(user(1).contains("\"user_name\":\"杨二号\""));

		click(edit, R.id.rl_infoedit_gender);
		dialog(null, R.id.radio_gender_female);
		waitFor(() -> text(edit, R.id.tv_infoedit_gender).equals("女"));
		assertTrue(user(1).contains("\"user_gender\":\"f\""));

		click(edit, R.id.rl_infoedit_sign);
		dialog("今天也要开心", 0);
		waitFor(() -> text(edit, R.id.tv_infoedit_sign).equals("今天也要开心"));
		assertTrue(user(1).contains("\"user_description\":\"今天也要开心\""));

		// Registers `Media` under `MediaStore.AUTHORITY` so the avatar flow's media queries reach
		// it during the test.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		click(edit, R.id.civ_infoedit_avatar);
		popup(0);
		// The camera intent's `EXTRA_OUTPUT` URI is where the shot is expected. An 8x8 PNG written
		// there stands for the photo, and the crop result hands back the same URI.
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(photo.getPath()))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, photo));
		waitFor(() -> String.valueOf(lastToast()).startsWith("上传头像成功"));
		assertEquals(1, server.uploadCount());
		// the avatar's answer reaches the screen only after it was recreated
		while (!user(1).contains("/img/up/1.png")) Thread.sleep(20);
		// The server already holds the new avatar path; a further 300 ms of real time passes
		// before recreating.
		Thread.sleep(300);
		Activity shown = recreate(edit);
		waitFor(() -> String.valueOf(lastToast()).startsWith("更改头像成功"));

		// recreated while the camera is open, it still crops the shot; a pick that finds no row crops nothing
		click(shown, R.id.civ_infoedit_avatar);
		popup(0);
		// The camera result is delivered to a new activity with the original request code and no
		// data. The crop it starts must target the URI the old activity passed to the camera.
		IntentForResult shot = shadowOf(shown).getNextStartedActivityForResult();
		Activity again = recreate(shown);
		shadowOf(again).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
		assertEquals(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(again).getNextStartedActivityForResult().intent.getData());
		// With no rows, the gallery pick of item 9 finds nothing, so no crop may be started;
		// earlier started intents are cleared first so the final null check sees only this pick.
		Media.rows = new String[0][];
		shadowOf(again).clearNextStartedActivities();
		click(again, R.id.civ_infoedit_avatar);
		popup(1);
		IntentForResult pick = shadowOf(again).getNextStartedActivityForResult();
		shadowOf(again).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		assertNull(shadowOf(again).getNextStartedActivityForResult());

		// with the server down a new nickname is refused, not shown as saved
		String nick = text(again, R.id.tv_infoedit_nickname);
		// The nickname read just before must stay on screen after the failure toast; the server is
		// restarted in finally.
		server.stop();
		try {
			click(again, R.id.rl_infoedit_nickname);
			dialog("杨三号", 0);
			waitFor(() -> String.valueOf(lastToast()).startsWith("更改昵称失败"));
			assertEquals(nick, text(again, R.id.tv_infoedit_nickname));
		} finally {
			server = ApiServer.start();
		}
	}
}
