/*
 * Exercises the gallery-edit adapter the way a user would. `adapter` appends image names to a
 * `LocalYingJi`'s editing list and binds a new adapter to it. `tap` clicks a button inside a
 * freshly inflated row. The test then reads the list order back from the same `LocalYingJi`.
 * `LocalYingJiTest` also imports both static helpers.
 */
package com.caltenia.yingji.adapter;

import static org.junit.Assert.*;

import android.app.Activity;

import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.LocalYingJi;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditGalleryAdapterTest {
	/**
	 * Sets `currentSelectIndex` to `pos` before inflating row `pos` with no parent, so the adapter
	 * state matches the row being clicked; `pos` must be a valid index.
	 */
	public static void tap(EditGalleryAdapter ad, int pos, int id) {
		ad.currentSelectIndex = pos;
		ad.getView(pos, null, null).findViewById(id).performClick();
	}

	/**
	 * The names are appended before `setData`, so the adapter is bound to a list that already
	 * holds them.
	 */
	public static EditGalleryAdapter adapter(LocalYingJi y, String... images) {
		y.getEdittingImageList().addAll(Arrays.asList(images));
		EditGalleryAdapter ad = new EditGalleryAdapter(Robolectric.buildActivity(Activity.class).setup().get());
		ad.setData(y);
		return ad;
	}

	// Forward/backward swap an image with its neighbour, never past either end; close removes it.
	@Test
	public void reorderAndDelete() {
		LocalYingJi y = new LocalYingJi(1);
		EditGalleryAdapter ad = adapter(y, "a", "b", "c");
		// Forward at index 0 and backward at index 2 must change nothing. Forward at 1 swaps a and
		// b, giving b,a,c. Backward at 1 swaps a and c, giving b,c,a. Close at 0 drops b, leaving
		// two rows.
		tap(ad, 0, R.id.btn_editgallery_forward);
		tap(ad, 2, R.id.btn_editgallery_backward);
		assertEquals(Arrays.asList("a", "b", "c"), y.getEdittingImageList());
		tap(ad, 1, R.id.btn_editgallery_forward);
		assertEquals(Arrays.asList("b", "a", "c"), y.getEdittingImageList());
		tap(ad, 1, R.id.btn_editgallery_backward);
		assertEquals(Arrays.asList("b", "c", "a"), y.getEdittingImageList());
		tap(ad, 0, R.id.ib_editgallery_close);
		assertEquals(Arrays.asList("c", "a"), y.getEdittingImageList());
		assertEquals(2, ad.getCount());
	}
}
