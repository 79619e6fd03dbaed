package com.caltenia.yingji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.android.volley.RequestQueue;
import com.caltenia.yingji.network.GlobalVollyNetWorker;
import com.yang.util.net.LoadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import yingji.server.ApiServer;

/** Base of the app's tests: the API server stand-in on yingji.host, reset to its seed before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ApiServer server;
	/**
	 * Static so settle can reach every activity a test started; cleared after each test.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startServer() {
		server = ApiServer.start();
		server.reset();
	}

	/** The media store: its image rows; a scan (as a camera intent with a file Uri asks) gives the file's Uri back. */
	public static class Media extends ContentProvider {
		/**
		 * Each row must hold DATA, BUCKET_DISPLAY_NAME and _ID in that order, matching the
		 * cursor's columns.
		 */
		public static String[][] rows = {};
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID });
			for (Object[] r : rows) c.addRow(r);
			return c;
		}
		public Bundle call(String m, String arg, Bundle e) {
			Bundle b = new Bundle();
			// arg is the file path; its Uri comes back under EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Ends what the test left running (Volley requests cancelled, loopj ones let come back, its activities
	 * destroyed), so that nothing of it lands in the next test. */
	@After
	public void settle() throws Exception {
		// Reached by reflection, so renaming GlobalVollyNetWorker.globalQueue or
		// LoadManager.pending breaks this.
		Field queue = GlobalVollyNetWorker.class.getDeclaredField("globalQueue");
		queue.setAccessible(true);
		((RequestQueue) queue.get(GlobalVollyNetWorker.getInstance())).cancelAll(r -> true);
		Field pending = LoadManager.class.getDeclaredField("pending");
		pending.setAccessible(true);
		// Waits for loopj answers before destroying activities, so their callbacks run within this
		// test.
		waitFor(((Set<?>) pending.get(null))::isEmpty);
		for (ActivityController<?> c : started) {
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		started.clear();
	}

	/** Runs the main looper (where network callbacks arrive) until cond holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep lets network threads progress between looper runs.
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Saves the login that login.json gives for this phone, as LoginUtil does after a login. */
	protected void saveLogin(String mobile, String pwd) {
		// commit writes synchronously, so an activity started next reads the login.
		Constant.mainSp.edit().putString("loginData", server.call("login", "mobile=" + mobile + "&pwd=" + pwd)).commit();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Recreates a as the system does after a configuration change, and returns the new activity. */
	protected static Activity recreate(Activity a) {
		for (ActivityController<?> c : started) {
			// Only activities started through start() can be recreated.
			if (c.get() == a) return c.recreate().get();
		}
		throw new AssertionError(a + " was not started here");
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The activity that a's code started last, started in turn; null when it started none. */
	protected static Activity follow(Activity a) throws Exception {
		// Consumes the started intent. It needs an explicit component, or getComponent() is null.
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next == null) return null;
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Runs the work the click posted to the main looper before the test checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
