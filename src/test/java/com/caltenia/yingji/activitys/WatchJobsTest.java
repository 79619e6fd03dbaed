/*
 * Covers watching 影集: the detail player with images, 弹幕, music and navigation; favourites; long
 * pictures built in DetailActivity, in ImageProcessService and through BitmapUtils.testLongPic;
 * and opening from a push. Each DetailActivity opened through open() is remembered so that leave()
 * can destroy what a test left running. Uncaught exceptions from any thread are gathered in
 * crashes and fail the test afterwards. until() is the shared wait: it drives the main looper's
 * clock while giving real time to background loads.
 */
package com.caltenia.yingji.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.yingji.AppTestCase;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.ImageProcessService;
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.UserInfo;
import com.caltenia.yingji.player.PlayerController;
import com.caltenia.yingji.utils.DeviceUtils;
import com.yang.util.BitmapUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class WatchJobsTest extends AppTestCase {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of every detail activity opened through open(), kept for teardown.
	 */
	private final List<ActivityController<DetailActivity>> open = new ArrayList<>();
	private final List<Throwable> crashes = new ArrayList<>();

	@Before
	public void catchCrashes() {
		// A thread dying in the background would not fail the test by itself; recording the
		// throwable lets leave() report it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
	}

	@After
	public void leave() {
		// Only activities not already destroyed are taken down, since watch() destroys its own.
		for (ActivityController<DetailActivity> c : open) if (!c.get().isDestroyed()) c.pause().stop().destroy();
		Thread.setDefaultUncaughtExceptionHandler(null);
		// Comparing the list's text with [] puts any recorded exceptions in the failure message.
		assertEquals("[]", crashes.toString());
	}

	/** Advances the main looper's clock until cond holds; fails after 20 s. */
	private static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each pass moves the looper clock 100 ms and sleeps 20 ms of real time, so timed UI
			// steps and background downloads both progress; the 20 s limit is real time, not
			// looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Intent next() {
		// Started intents are read from the application's shadow, which also receives starts made
		// by activities, as the row click in watch() relies on.
		return shadowOf(app).getNextStartedActivity();
	}

	private ActivityController<DetailActivity> open(Intent i) {
		ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, i).setup();
		open.add(c);
		return c;
	}

	private DetailActivity detail(String id, String index) {
		DetailActivity d = open(new Intent(app, DetailActivity.class).putExtra("id", id)).get();
		// The index text reaching its expected n/m value marks the 影集 as loaded.
		until(() -> text(d, R.id.tv_detail_index).equals(index));
		return d;
	}

	private static void tap(Activity a, int id, String index) {
		click(a, id);
		until(() -> text(a, R.id.tv_detail_index).equals(index));
	}

	private String img(String u) {
		// The local file that DeviceUtils.url2Local gives for a generated 480x360 server image.
		return DeviceUtils.url2Local(server.url() + "/img/gen/" + u + "_480x360.png");
	}

	private static BitmapFactory.Options bounds(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o;
	}

	private static int playerThreads() {
		int n = 0;
		// Matching the class name prefix also counts PlayerController's nested and anonymous
		// thread classes.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getClass().getName().startsWith(PlayerController.class.getName())) n++;
		return n;
	}

	/** A 热门 row opens the detail; images, 弹幕, author, music, pause/resume, prev/next, 重播; leaving stops all. */
	@Test
	public void watch() throws Exception {
		// Every source the shadow player opens reports a 5000 ms duration; the captured player is
		// then checked for playing and for its final state.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		MediaPlayer[] mp = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> mp[0] = p);
		MainActivity main = start(MainActivity.class);
		ListView lv = (ListView) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_main_parent)).getAdapter()).getItem(1).getView().findViewById(R.id.load_more_small_image_list_view);
		until(() -> lv.getAdapter().getCount() > 1);
		((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv).performClick();
		ActivityController<DetailActivity> c = open(next());
		DetailActivity d = c.get();
		assertEquals("海边的日落", text(d, R.id.tv_detail_title));
		until(() -> text(d, R.id.tv_detail_index).equals("1/4"));
		assertEquals(561, server.viewCount(2));
		assertEquals("旅行者Tom", text(d, R.id.tv_detail_author));
		assertEquals("票房:561", text(d, R.id.tv_detail_piaofang));
		assertEquals(480, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_detail_image)).getDrawable()).getBitmap().getWidth());
		int[] rows = { R.id.tv_detail_tanmu1, R.id.tv_detail_tanmu2, R.id.tv_detail_tanmu3 };
		until(() -> Arrays.stream(rows).noneMatch(id -> text(d, id).isEmpty()));
		// Each of the three rows must hold one of the four seeded comments.
		for (int id : rows) assertTrue(Arrays.asList("太美了", "想去海边", "这是哪里", "夕阳无限好").contains(text(d, id)));
		assertTrue(mp[0].isPlaying());
		click(d, R.id.ll_detail_author);
		assertEquals(3, ((UserInfo) next().getSerializableExtra("userInfo")).getUserid());

		click(d, R.id.btn_detail_pause);
		assertFalse(mp[0].isPlaying());
		click(d, R.id.btn_detail_next);
		// While playback is paused, next must not move the index, even after a real second and a
		// drained looper; after resuming, the index reaches 2/4.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/4", text(d, R.id.tv_detail_index));
		click(d, R.id.btn_detail_pause);
		until(() -> text(d, R.id.tv_detail_index).equals("2/4"));
		assertTrue(mp[0].isPlaying());
		tap(d, R.id.btn_detail_next, "3/4");
		tap(d, R.id.btn_detail_prev, "2/4");
		tap(d, R.id.btn_detail_next, "3/4");
		tap(d, R.id.btn_detail_next, "4/4");
		click(d, R.id.btn_detail_next);
		// Next on the last image ends playback: the replay button shows and the music stops.
		until(() -> d.findViewById(R.id.btn_detail_replay).getVisibility() == View.VISIBLE);
		assertFalse(mp[0].isPlaying());
		tap(d, R.id.btn_detail_replay, "1/4");
		assertTrue(mp[0].isPlaying());
		for (String u : new String[] { "FF7043/0", "1E88E5/4", "FB8C00/3", "5E35B1/1" }) assertNotNull(BitmapFactory.decodeFile(img(u)));

		c.pause().stop().destroy();
		// Destroying the detail puts the player in END and lets every player thread exit.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp[0]).getState());
		until(() -> playerThreads() == 0);
	}

	/** 收藏 state from the server, toggled there and in the favourites list; a guest is sent to log in. */
	@Test
	public void favourite() throws Exception {
		saveLogin("13800000001", "123456");
		DetailActivity d = detail("1", "1/3");
		assertEquals("收藏", text(d, R.id.btn_detail_fav));
		click(d, R.id.btn_detail_fav);
		until(() -> text(d, R.id.btn_detail_fav).equals("已收藏"));
		// The toggle reaches the server as well as the button text, in both directions.
		assertTrue(server.isFavorite(1, 1));
		assertTrue(server.call("user_favourites_list", "user_id=1").contains("春天的花园"));
		click(d, R.id.btn_detail_fav);
		until(() -> text(d, R.id.btn_detail_fav).equals("收藏"));
		assertFalse(server.call("user_favourites_list", "user_id=1").contains("春天的花园"));
		// 影集 2 reads 已收藏 at once, from the server's own data for user 1.
		assertEquals("已收藏", text(detail("2", "1/4"), R.id.btn_detail_fav));

		// Removing loginData makes the next detail a guest's, and the guest's 收藏 tap opens login.
		Constant.mainSp.edit().remove("loginData").commit();
		click(detail("1", "1/3"), R.id.btn_detail_fav);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	/**
	 * Waits until every listed image is on disk and drains the looper before tapping; returns the
	 * picture's height after checking its 480 width.
	 */
	private int longPic(String id, String index, String... imgs) {
		DetailActivity d = detail(id, index);
		until(() -> Arrays.stream(imgs).allMatch(u -> new File(img(u)).exists()));
		shadowOf(Looper.getMainLooper()).idle();
		click(d, R.id.btn_detail_longpic);
		until(() -> d.findViewById(R.id.sv_detail_longpic).getVisibility() == View.VISIBLE);
		BitmapFactory.Options o = bounds(Constant.cachePath + "/longPic/" + id + ".jpg");
		assertEquals(480, o.outWidth);
		return o.outHeight;
	}

	/** 长图 once every image is in, one image taller per image; a saved picture is reused, a broken one rebuilt. */
	@Test
	public void longPicture() throws Exception {
		int h3 = longPic("1", "1/3", "66BB6A/0", "EC407A/2", "FFCA28/0");
		// Each image is 360 high, so the two-image picture must be exactly one image shorter than
		// the three-image one.
		assertEquals(h3 - 360, longPic("6", "1/2", "607D8B/4", "26A69A/0"));

		File f = new File(Constant.cachePath + "/longPic/6.jpg");
		// Timestamp 1000 marks the saved file; an unchanged timestamp after the tap shows it was
		// reused, and the view shows without any wait.
		f.setLastModified(1000);
		DetailActivity again = detail("6", "1/2");
		click(again, R.id.btn_detail_longpic);
		assertEquals(View.VISIBLE, again.findViewById(R.id.sv_detail_longpic).getVisibility());
		assertEquals(1000, f.lastModified());
		click(again, R.id.iv_detail_longpic);
		assertEquals(View.GONE, again.findViewById(R.id.sv_detail_longpic).getVisibility());
		// Truncating the file to zero bytes makes it unreadable, so the next tap rebuilds it at
		// full height.
		new FileOutputStream(f).close();
		click(again, R.id.btn_detail_longpic);
		until(() -> again.findViewById(R.id.sv_detail_longpic).getVisibility() == View.VISIBLE);
		assertEquals(h3 - 360, bounds(f.getPath()).outHeight);
	}

	/** A push's numeric payload opens and plays that 影集 (a missing one says so); others open the splash. */
	@Test
	public void push() throws Exception {
		UmengNotificationClickHandler h = PushAgent.getInstance(app).getNotificationClickHandler();
		h.dealWithCustomAction(app, new UMessage("3"));
		Intent i = next();
		assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3", i.getStringExtra("id"));
		DetailActivity d = open(i).get();
		until(() -> text(d, R.id.tv_detail_index).equals("1/3"));
		assertEquals("我家的猫", text(d, R.id.tv_detail_title));

		h.dealWithCustomAction(app, new UMessage("99"));
		DetailActivity missing = open(next()).get();
		until(() -> text(missing, R.id.tv_detail_loading).equals("加载失败，点击重试"));
		// An unknown id ends at the retry text and a toast saying the 影集 does not exist.
		assertEquals("加载失败:影集不存在", lastToast());

		for (String s : new String[] { "abc", null }) {
			h.dealWithCustomAction(app, new UMessage(s));
			i = next();
			assertEquals(SplashActivity.class.getName(), i.getComponent().getClassName());
			// The flags must be exactly new-task plus clear-task, with no others.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
		}
	}

	private Messenger bind(String id, ArrayList<String> imgs) {
		// Uses a 120x120 generated server image as the avatar when none is given.
		return bind(id, imgs, server.url() + "/img/gen/42A5F5/0_120x120.png");
	}

	private Messenger bind(String id, ArrayList<String> imgs, String avatar) {
		Intent i = new Intent(app, ImageProcessService.class).putExtra("avatar", avatar)
				.putExtra("uname", "影迷小杨").putExtra("id", id).putExtra("title", "我的影集").putExtra("url", "http://x/" + id).putStringArrayListExtra("images", imgs);
		// The service is created but not started; all talk goes through the Messenger from onBind.
		return new Messenger(Robolectric.buildService(ImageProcessService.class, i).create().get().onBind(i));
	}

	/** Sends the service its start message and waits for the reply's picture path. */
	private static String ask(Messenger service) throws Exception {
		String[] pic = new String[1];
		// What 0 is the request. The reply's obj is a Bundle holding the picture path under pic,
		// and it is handled on the main looper that until() drives.
		Message m = Message.obtain(null, 0);
		m.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				pic[0] = ((Bundle) msg.obj).getString("pic");
			}
		});
		service.send(m);
		until(() -> pic[0] != null);
		return pic[0];
	}

	/** ImageProcessService, bound with a 影集's fields, replies with the saved picture's path, also to a client that asks after it is done. */
	@Test
	public void imageService() throws Exception {
		ArrayList<String> imgs = new ArrayList<>();
		for (int k = 0; k < 2; k++) {
			imgs.add(png("" + k, 240));
		}
		String pic = ask(bind("9", imgs));
		assertEquals(Constant.cachePath + "/longPic/9.jpg", pic);
		BitmapFactory.Options o = bounds(pic);
		// The 320 width follows the 320-wide source PNGs; a height above 480 means more than the
		// two 240-high images stacked.
		assertEquals(320, o.outWidth);
		assertTrue(o.outHeight > 480);

		Messenger late = bind("10", imgs);
		// Waiting for the file and draining the looper before asking checks that a client arriving
		// after the work is done still gets the path.
		until(() -> new File(Constant.cachePath + "/longPic/10.jpg").exists());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constant.cachePath + "/longPic/10.jpg", ask(late));
	}

	/**
	 * Writes a blank 320-wide PNG of the given height under the cache path and returns its path.
	 */
	private static String png(String name, int h) throws Exception {
		String path = Constant.cachePath + name + ".png";
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(320, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return path;
	}

	/**
	 * Builds a long picture through BitmapUtils.testLongPic with a 60x60 avatar. Returns the
	 * callback's ok as text, together with the path expected for this id; the callback's own path
	 * is not used.
	 */
	private static String[] saved(String id, String... imgs) {
		UserInfo u = new UserInfo();
		u.setUsername("影迷小杨");
		String[] got = new String[1];
		BitmapUtils.testLongPic(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), u, id, "我的影集", "http://x/" + id,
				(ok, path) -> got[0] = ok + "", new ArrayList<>(Arrays.asList(imgs)));
		until(() -> got[0] != null);
		return new String[] { got[0], Constant.cachePath + "/longPic/" + id + ".jpg" };
	}

	/** A long picture holds each image at its own height, in the service also when the avatar fails to load;
	 * an image that cannot be read gives failure. */
	@Test
	public void longPictureOfMixedOrMissingImages() throws Exception {
		String low = png("low", 240), high = png("high", 480), missing = Constant.cachePath + "missing.png";
		// even is the height for two 240-high images; swapping one for a 480-high image must add
		// exactly 240.
		int even = bounds(ask(bind("11", new ArrayList<>(Arrays.asList(low, low))))).outHeight;
		// The /img/none.png avatar fails to load, and the picture must still be built.
		assertEquals(even + 240, bounds(ask(bind("12", new ArrayList<>(Arrays.asList(low, high)), server.url() + "/img/none.png"))).outHeight);

		even = bounds(saved("13", low, low)[1]).outHeight;
		assertEquals(even + 240, bounds(saved("14", low, high)[1]).outHeight);
		// A missing image fails the build whether it comes first or last.
		assertEquals("false", saved("15", low, missing)[0]);
		assertEquals("false", saved("16", missing, low)[0]);
	}
}
