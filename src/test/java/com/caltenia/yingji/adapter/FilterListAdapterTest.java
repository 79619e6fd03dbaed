package com.caltenia.yingji.adapter;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterListAdapterTest {
	/**
	 * Returns the one selected row, or -1 if none; fails if more than one row is selected.
	 */
	private static int selected(FilterListAdapter ad) {
		int s = -1;
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getView(i, null, null).isSelected()) {
				assertEquals(-1, s);
				s = i;
			}
		}
		return s;
	}

	// An image's filter id selects its row (id 5 is 复古, row 3); an unknown id selects 原图, row 0.
	@Test
	public void setSelect() {
		FilterListAdapter ad = new FilterListAdapter(RuntimeEnvironment.getApplication());
		ad.setSelect(5);
		assertEquals(3, selected(ad));
		// The item id of a row is the filter id, not its position.
		assertEquals(5, ad.getItemId(3));
		ad.setSelect(42);
		assertEquals(0, selected(ad));
	}
}
