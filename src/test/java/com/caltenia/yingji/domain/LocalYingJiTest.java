/*
 * Checks which image a `LocalYingJi` reports as its cover while its editing list is reordered or
 * trimmed through the gallery adapter helpers. It also checks which finished image
 * `refreshCoverFromFinal` picks once outputs exist.
 */
package com.caltenia.yingji.domain;

import static com.caltenia.yingji.adapter.EditGalleryAdapterTest.adapter;
import static com.caltenia.yingji.adapter.EditGalleryAdapterTest.tap;
import static org.junit.Assert.*;

import com.caltenia.yingji.R;
import com.caltenia.yingji.adapter.EditGalleryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalYingJiTest {
	/**
	 * Stands in for producing outputs: each editing name is appended upper-cased to the image list
	 * in the same order, so a,b,c gives A,B,C. The cover is then refreshed from those outputs.
	 */
	private static String finish(LocalYingJi y) {
		for (String s : y.getEdittingImageList()) y.getImageList().add(s.toUpperCase());
		y.refreshCoverFromFinal();
		return y.getCoverImage();
	}

	// The first image is the cover until one is marked; a marked cover keeps its own output after reorder and delete.
	@Test
	public void coverFollowsItsImage() {
		LocalYingJi y = new LocalYingJi(1);
		adapter(y, "a", "b", "c");
		assertEquals("a", y.getCoverImage());
		assertEquals("A", finish(y));
		y = new LocalYingJi(2);
		EditGalleryAdapter ad = adapter(y, "a", "b", "c");
		// b is marked at index 1 and then moved forward to index 0, so the cover stays "b" and its
		// output is "B".
		tap(ad, 1, R.id.ib_editgallery_mark);
		tap(ad, 1, R.id.btn_editgallery_forward);
		assertEquals("b", y.getCoverImage());
		assertEquals("B", finish(y));
		y = new LocalYingJi(3);
		ad = adapter(y, "a", "b", "c");
		// c is marked at index 2, then a is closed, which shifts c to index 1; the outputs are B,C
		// and the cover must still resolve to "C".
		tap(ad, 2, R.id.ib_editgallery_mark);
		tap(ad, 0, R.id.ib_editgallery_close);
		assertEquals("C", finish(y));
	}
}
