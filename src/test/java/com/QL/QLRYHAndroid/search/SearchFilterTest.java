/*
 * Checks SearchFilter.filter over entries "1,innercode,code,initials,name": a typed code or
 * initials in any case match, results drop the leading "1,", and no more than 21 are returned.
 */
package com.QL.QLRYHAndroid.search;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import com.QL.QLRYHAndroid.activity.basic.SearchFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search filter over index entries "1,innercode,code,initials,name": code, initials (any case), at most 21 hits. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {

	/**
	 * The typed text goes in as a SpannableStringBuilder, as an edit field gives it, with a new
	 * result list each call.
	 */
	private static List<String> filter(List<String> index, String typed) {
		return SearchFilter.filter(index, new ArrayList<String>(), new SpannableStringBuilder(typed));
	}

	@Test
	public void matchesCodeOrInitialsAndStopsAt21() {
		List<String> index = new ArrayList<String>();
		index.add("1,1001,600000,DFKJ,东方科技");
		index.add("1,1017,000010,SHF,深华发");
		// Thirty entries with codes 300010 to 300039 ("3000" followed by 10+i) all match "300",
		// which shows the cap of 21.
		for (int i = 0; i < 30; i++)
			index.add("1," + (2000 + i) + ",3000" + (10 + i) + ",X" + i + ",股" + i);

		assertEquals("1001,600000,DFKJ,东方科技", filter(index, "600").get(0));
		assertEquals(1, filter(index, "600").size());
		assertEquals("1017,000010,SHF,深华发", filter(index, "shf").get(0));
		// "999" occurs in no field of any entry.
		assertEquals(0, filter(index, "999").size());
		assertEquals(21, filter(index, "300").size());
	}
}
