package com.QL.QLRYHAndroid.tzt.android.common;

import java.util.Arrays;
import java.util.Comparator;

/** An item with the score it is ranked by. */
public class ScoredItem {
	public Object item;
	public double score;

	public ScoredItem() {
	}

	public ScoredItem(Object item, double score) {
		this.item = item;
		this.score = score;
	}

	/** Sorts entries 1..n by score (slot 0 is a placeholder), highest first when descending; ties keep their order. */
	public static void sort(ScoredItem[] items, final boolean descending) {
		if (items == null || items.length < 3)
			return;
		Arrays.sort(items, 1, items.length, new Comparator<ScoredItem>() {
			public int compare(ScoredItem a, ScoredItem b) {
				return descending ? Double.compare(b.score, a.score) : Double.compare(a.score, b.score);
			}
		});
	}
}
