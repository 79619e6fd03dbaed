/*
 * Drives the 影集 making flows: picking photos from the album or the camera, then crop, filter,
 * subtitle and music in EditActivity, then publishing. result() builds each activity the editor
 * starts for a result, and back() or crop() answers it; both read the editor's pending request and
 * feed the outcome to receiveResult, so each request has to be answered before the next is taken.
 * jpeg() writes solid-colour test images, and subtitled() detects burned-in text by counting
 * near-white pixels.
 */
package com.caltenia.yingji.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltenia.yingji.AppTestCase;
import com.caltenia.yingji.CameraTipsService;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.LocalYingJi;
import com.google.gson.JsonObject;
import com.yang.module.imagepick.BucketSelectActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import yingji.server.ApiServer;

public class MakeJobsTest extends AppTestCase {

	// Album -> bucket -> crop twice, filter and 原图, subtitle, music, 完成 -> one frame per image -> PublishActivity
	@Test
	public void makeFromAlbum() throws Exception {
		String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/DCIM/";
		// Each row gives an image path and its bucket name. a and b share the Camera bucket and c
		// is alone in Screenshots, which pick() relies on for the bucket title.
		Media.rows = new String[][] { { jpeg(dir + "a.jpg", 0xffcc3333), "Camera", "1" }, { jpeg(dir + "b.jpg", 0xff33cc33), "Camera", "2" },
				{ jpeg(dir + "c.jpg", 0xff3333cc), "Screenshots", "3" } };
		EditActivity edit = openEditor(1);
		// Bucket 0 is Camera, and image 1 in it is b.jpg.
		pick(edit, 0, 1, Media.rows[1][0]);
		click(edit, R.id.tv_edit_clickadd);
		// Option 1 of the add popup is the album; option 0 is the camera.
		tapOption(1);
		pick(edit, 1, 0, Media.rows[2][0]);
		assertEquals(2, ((AdapterView<?>) edit.findViewById(R.id.gallery_edit_imagelist)).getCount());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_edit_subtitles_parent).getVisibility());

		File work = new File(Constant.cachePath + "YingJi");
		java.util.List<String> before = java.util.Arrays.asList(work.list());
		ViewGroup filters = (ViewGroup) edit.findViewById(R.id.hlistview_edit_filter);
		tap(filters, 2);
		// Choosing filter 2 writes exactly one new file into the work directory; the file list
		// taken before lets the loop below find it.
		waitFor(() -> work.list().length == before.size() + 1 && filters.getChildAt(2).isSelected());
		File bw = null;
		for (File f : work.listFiles()) if (!before.contains(f.getName())) bw = f;
		int px = BitmapFactory.decodeFile(bw.getPath()).getPixel(0, 0);
		// Every cropped frame is filled with 0x808000, so red is 128 and blue is 0; a red-blue gap
		// under 10 shows the filter recoloured the image.
		assertTrue(Math.abs(Color.red(px) - Color.blue(px)) < 10);
		tap(filters, 0);
		// Going back to filter 0 deletes the filtered file instead of leaving it in the work
		// directory.
		assertFalse(bw.exists());
		assertTrue(filters.getChildAt(0).isSelected());

		click(edit, R.id.ll_edit_subtitles_parent);
		SubtitleEditActivity sub = (SubtitleEditActivity) result(edit);
		AdapterView<?> suggest = (AdapterView<?>) sub.findViewById(R.id.lv_subtitle_suggest);
		// The suggestion list loads asynchronously; eight entries mean it is complete.
		waitFor(() -> suggest.getCount() == 8);
		shadowOf(suggest).performItemClick(1);
		assertEquals("我们出发吧", ((EditText) sub.findViewById(R.id.et_subtitle_cn)).getText().toString());
		assertEquals("Let's go", ((EditText) sub.findViewById(R.id.et_subtitle_en)).getText().toString());
		click(sub, R.id.tv_subtitle_finish);
		back(edit, sub);
		assertEquals("我们出发吧", text(edit, R.id.tv_edit_subtitle));
		assertEquals("Let's go", text(edit, R.id.tv_edit_subtitle_en));
		((AdapterView<?>) edit.findViewById(R.id.gallery_edit_imagelist)).setSelection(0);
		idle();
		// The subtitle belongs to the photo that was selected when it was written, position 1, so
		// position 0 shows the placeholder.
		assertEquals("点击此处添加字幕", text(edit, R.id.tv_edit_subtitle));

		click(edit, R.id.ibtn_edit_music);
		MusicSelectActivity music = (MusicSelectActivity) result(edit);
		shadowOf((AdapterView<?>) music.findViewById(R.id.lv_music_select)).performItemClick(2);
		back(edit, music);
		// List position 2 is stored as background_music_index 1, as asserted after 完成.
		assertEquals("rain", text(edit, R.id.tv_edit_musicname));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_edit_musicname).getVisibility());

		click(edit, R.id.tv_edit_finish);
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
		LocalYingJi job = (LocalYingJi) next.getSerializableExtra("workingJob");
		assertEquals(2, job.getImageList().size());
		for (int i = 0; i < 2; i++) {
			// Each frame is written as out_<i>.jpg in the job's working path, so two photos give
			// out_0 and out_1.
			assertEquals(job.getWorkingPath() + "out_" + i + ".jpg", job.getImageList().get(i));
			assertNotNull(BitmapFactory.decodeFile(job.getImageList().get(i)));
		}
		assertEquals(job.getImageList().get(0), job.getCoverImage());
		// The subtitle map is keyed by the editing image path, not by the output frame path.
		assertEquals("我们出发吧", job.getSubtitleMap().get(job.getEdittingImageList().get(1)).cn_content);
		assertEquals(1, job.getBackground_music_index());
		// The crop fill has no channel above 200, so only drawn subtitle text can make subtitled()
		// true.
		assertFalse(subtitled(job.getImageList().get(0)));
		assertTrue(subtitled(job.getImageList().get(1)));

		// moving the subtitled photo forward: the panel follows it, and a second 完成 gives one frame per photo, in the new order
		AdapterView<?> gallery = (AdapterView<?>) edit.findViewById(R.id.gallery_edit_imagelist);
		gallery.setSelection(1);
		idle();
		// Children are indexed from the first visible position, so subtracting it finds the view
		// for adapter position 1.
		gallery.getChildAt(1 - gallery.getFirstVisiblePosition()).findViewById(R.id.btn_editgallery_forward).performClick();
		idle();
		click(edit, R.id.ll_edit_subtitles_parent);
		assertEquals("我们出发吧", ((EditText) result(edit).findViewById(R.id.et_subtitle_cn)).getText().toString());
		click(edit, R.id.tv_edit_finish);
		job = (LocalYingJi) shadowOf(edit).getNextStartedActivity().getSerializableExtra("workingJob");
		assertEquals(2, job.getImageList().size());
		assertTrue(subtitled(job.getImageList().get(0)));
		// After the move, the subtitled photo renders as the first frame and the other as the
		// second.
		assertFalse(subtitled(job.getImageList().get(1)));
	}

	// Camera: asks the camera with the tips service; a shot is cropped in place; cancel closes only an empty editor
	@Test
	public void cameraPath() throws Exception {
		EditActivity edit = openEditor(0);
		camera(edit);
		// Cancelling the camera on an empty editor stops the tips service and finishes the editor.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(CameraTipsService.class.getName(), shadowOf(edit).getNextStoppedService().getComponent().getClassName());
		assertTrue(edit.isFinishing());

		edit = start(EditActivity.class, new Intent(edit, EditActivity.class).putExtra("openMode", 0));
		Uri shot = camera(edit);
		IntentForResult cam = shadowOf(edit).getNextStartedActivityForResult();
		// The shot is written to the camera's output Uri before the OK result, as a camera app
		// would do.
		jpeg(shot.getPath(), 0xff999900);
		shadowOf(edit).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// Passing the shot as both source and output checks that the crop writes over the shot
		// itself.
		crop(edit, shot, shot);
		assertEquals(1, ((AdapterView<?>) edit.findViewById(R.id.gallery_edit_imagelist)).getCount());
		click(edit, R.id.tv_edit_clickadd);
		tapOption(0);
		camera(edit);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// With one photo already in, a cancelled camera leaves the editor open.
		assertFalse(edit.isFinishing());

		// deleting the only photo hides the subtitle panel, and a tap on it opens nothing
		((ViewGroup) edit.findViewById(R.id.gallery_edit_imagelist)).getChildAt(0).findViewById(R.id.ib_editgallery_close).performClick();
		idle();
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.ll_edit_subtitles_parent).getVisibility());
		// Clearing the queued starts leaves only what the tap below starts to be checked.
		shadowOf(edit).clearNextStartedActivities();
		click(edit, R.id.ll_edit_subtitles_parent);
		assertNull(shadowOf(edit).getNextStartedActivityForResult());

		// recreated while the camera is open, it opens no second camera and still crops the shot
		edit = start(EditActivity.class, new Intent(edit, EditActivity.class).putExtra("openMode", 0));
		shot = camera(edit);
		cam = shadowOf(edit).getNextStartedActivityForResult();
		jpeg(shot.getPath(), 0xff999900);
		// The recreated editor must not start a second camera, and its result arrives under the
		// first request's code.
		edit = (EditActivity) recreate(edit);
		assertNull(shadowOf(edit).getNextStartedActivityForResult());
		shadowOf(edit).callOnActivityResult(cam.requestCode, Activity.RESULT_OK, null);
		crop(edit, shot, shot);
	}

	// Empty title -> toast; upload failure toasts and stays; retry uploads every frame, publishes, opens the detail
	@Test
	public void publish() throws Exception {
		saveLogin("13800000001", "123456");
		LocalYingJi job = new LocalYingJi(System.currentTimeMillis());
		for (int i = 0; i < 3; i++) {
			// Frame i is filled with 0x202020 plus i times 0x404040, giving 0x202020, 0x606060 and
			// 0xa0a0a0.
			job.getImageList().add(jpeg(job.getWorkingPath() + "out_" + i + ".jpg", 0xff202020 + i * 0x404040));
		}
		job.setCoverImage(job.getImageList().get(1));
		job.setBackground_music(Constant.music_dir + "02.rain.wav");
		job.setBackground_music_index(1);
		PublishActivity pub = start(PublishActivity.class, new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("workingJob", job));
		click(pub, R.id.btn_publish);
		assertEquals("请输入标题", lastToast());
		((EditText) pub.findViewById(R.id.et_publish_title)).setText("海边一日");

		server.stop();
		try {
			click(pub, R.id.btn_publish);
			// With the server stopped the upload fails, and the finally block restarts the server
			// even if the wait times out.
			waitFor(() -> "上传图片失败".equals(lastToast()));
		} finally {
			server = ApiServer.start();
		}
		assertFalse(pub.isFinishing());
		assertNull(shadowOf(pub).getNextStartedActivity());

		click(pub, R.id.btn_publish);
		waitFor(() -> pub.isFinishing());
		assertEquals(3, server.uploadCount());
		int id = server.lastYingJiId();
		assertEquals(7, id);
		Intent detail = shadowOf(pub).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id + "", detail.getStringExtra("id"));
		// get_new from next_id 0 in category 0 lists the new item first.
		JsonObject item = com.google.gson.JsonParser.parseString(server.call("get_new", "category_id=0&next_id=0"))
				.getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
		assertEquals(id + "", item.get("id").getAsString());
		assertEquals("海边一日", item.get("title").getAsString());
		assertEquals(1, item.get("background_music").getAsInt());
		assertEquals(1, item.getAsJsonObject("user_info").get("user_id").getAsInt());
		// The cover was frame index 1, the second of three, and the title image URL must end in
		// /img/up/2.jpg.
		assertTrue(item.get("title_image_url").getAsString().endsWith("/img/up/2.jpg"));
	}

	/**
	 * Registers Media under the media authority so the album can query it, then opens the add
	 * popup from main with a saved login.
	 */
	private EditActivity openEditor(int option) throws Exception {
		saveLogin("13800000001", "123456");
		Robolectric.setupContentProvider(Media.class, "media");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_main_add);
		tapOption(option);
		return (EditActivity) follow(main);
	}

	private static void tapOption(int i) {
		// The popup is found through the application's shadow, not through the activity that
		// showed it.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) pop.getContentView().findViewById(R.id.ll_popup)).getChildAt(i).performClick();
		idle();
	}

	private static Uri camera(EditActivity edit) {
		IntentForResult cam = shadowOf(edit).peekNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		assertEquals(CameraTipsService.class.getName(), shadowOf(edit).getNextStartedService().getComponent().getClassName());
		return cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/**
	 * Picks a bucket, then an image, checks the bucket title, hands the choice back to the editor
	 * and answers the crop request that follows. expected also decides which title to check:
	 * Screenshots for c.jpg and Camera otherwise.
	 */
	private void pick(EditActivity edit, int bucket, int image, String expected) throws Exception {
		BucketSelectActivity b = (BucketSelectActivity) result(edit);
		shadowOf((AdapterView<?>) b.findViewById(R.id.lv_bucketselect_buckets)).performItemClick(bucket);
		assertEquals(Media.rows[expected.endsWith("c.jpg") ? 2 : 0][1], text(b, R.id.tv_pagetitle));
		idle();
		shadowOf((AdapterView<?>) b.findViewById(R.id.gv_bucketselect_images)).performItemClick(image);
		back(edit, b);
		crop(edit, Uri.fromFile(new File(expected)), null);
	}

	/**
	 * Writes a 0x808000 image at the requested output before returning OK, so a file exists at
	 * that Uri when the result arrives; out is checked only when it is given.
	 */
	private static void crop(EditActivity edit, Uri source, Uri out) {
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(source, crop.intent.getData());
		Uri o = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out != null) assertEquals(out, o);
		jpeg(o.getPath(), 0xff808000);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, o));
		idle();
	}

	/**
	 * peekNextStartedActivityForResult leaves the request queued, so back() or crop() can answer
	 * it later.
	 */
	private static Activity result(Activity a) throws Exception {
		IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
		return Robolectric.buildActivity(Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class), r.intent).setup().get();
	}

	private static void back(Activity a, Activity from) {
		assertTrue(from.isFinishing());
		// Forwards the finished activity's own result code and data to the editor under the
		// original request's intent.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	private static void tap(ViewGroup list, int i) {
		View v = list.getChildAt(i);
		// The x coordinate subtracts the list's scroll so the touch lands on the child where it is
		// drawn; the down and the up are 50 ms apart.
		float x = v.getLeft() + v.getWidth() / 2f - list.getScrollX(), y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean subtitled(String path) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		int white = 0;
		for (int x = 0; x < bmp.getWidth(); x++)
			for (int y = 0; y < bmp.getHeight(); y++) {
				int px = bmp.getPixel(x, y);
				if (Color.red(px) > 200 && Color.green(px) > 200 && Color.blue(px) > 200) white++;
			}
		// More than 20 pixels with every channel over 200 counts as text drawn on the frame.
		return white > 20;
	}

	private static String jpeg(String path, int color) {
		try {
			new File(path).getParentFile().mkdirs();
			Bitmap bmp = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(color);
			FileOutputStream out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Returns the path so calls can sit inside array and list expressions; IO errors
			// become unchecked.
			return path;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
