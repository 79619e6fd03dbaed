/*
 * Round-trips a `WorkingJob` through its JSON string and checks which editing images and paths
 * survive. Real PNG files are written to the app's cache directory so that some paths exist and
 * others do not.
 */
package com.caltenia.yingji.domain;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkingJobTest {
	/**
	 * Robolectric application's cache directory; both written PNGs and the deliberately absent
	 * paths live here.
	 */
	private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

	/**
	 * Writes a real 4x3 PNG at full quality so the file exists on disk, and returns its path.
	 */
	private String png(String name) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	// A saved job reads back with its images; images or paths whose files are gone are dropped.
	@Test
	public void jsonRoundTripDropsMissingFiles() throws Exception {
		String ori = png("o.png"), fin = png("f.png");
		WorkingJob job = new WorkingJob(7);
		EditingImage img = new EditingImage(ori);
		// No file is ever written at this path, so after the round trip `editedPath` must come
		// back null while the other fields survive.
		img.editedPath = dir + "/gone.png";
		img.finalPath = fin;
		img.finalUrl = "http://x/f.png";
		img.filter = 5;
		img.subtitle = new TranslateResult();
		img.subtitle.cn_content = "你好";
		job.edittingList.add(img);
		// This image's original file does not exist, so the whole image is dropped and only one
		// entry remains.
		job.edittingList.add(new EditingImage(dir + "/missing.png"));
		WorkingJob back = WorkingJob.createFromJsonStr(job.toJsonString());
		assertEquals(7, back.getId());
		assertEquals(1, back.edittingList.size());
		EditingImage e = back.edittingList.get(0);
		assertEquals(ori, e.oriPath);
		assertNull(e.editedPath);
		assertEquals(fin, e.finalPath);
		assertEquals("http://x/f.png", e.finalUrl);
		assertEquals(5, e.filter);
		assertEquals("你好", e.subtitle.cn_content);
		// The unset field is compared with a fresh `TranslateResult`'s default rather than a fixed
		// value.
		assertEquals(new TranslateResult().forigen_content, e.subtitle.forigen_content);
		// A job with no images reads back with an empty list, not null; text that is not JSON,
		// such as "x", yields null.
		assertEquals(0, WorkingJob.createFromJsonStr(new WorkingJob(8).toJsonString()).edittingList.size());
		assertNull(WorkingJob.createFromJsonStr("x"));
	}
}
