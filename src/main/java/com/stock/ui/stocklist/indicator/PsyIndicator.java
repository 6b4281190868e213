/*
 * Sets the PSY title, one label per period (PSY12, PSY24) and a two-row layout; nothing is
 * computed or drawn here.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;

public class PsyIndicator extends BaseIndicator {

	private final int[] psyPeriods={12,24};
	
	public PsyIndicator(ChartModel chartModel, Context context) {
		super(chartModel, context);
		this.title="PSY";
		this.labels=new String[psyPeriods.length];
		for (int i = 0; i < psyPeriods.length; i++) {
			this.labels[i]="PSY"+this.psyPeriods[i];
		}
		this.subRows=2;
	}

}
