/*
 * Builds the title "ROC(12,6)" from the periods, sets labels for a blank-labelled line and ROCMA,
 * and uses two sub-chart rows.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;

public class RocIndicator extends BaseIndicator {

	private final int[] rocPeriods={12,6};
	
	public RocIndicator(ChartModel chartModel, Context context) {
		super(chartModel, context);
		//ROC(12,6)
		this.title="ROC";
		this.title+="(";
			for (int i = 0; i < rocPeriods.length; i++) {
			if (i>0)
				this.title+=",";
			this.title+=this.rocPeriods[i];
		}
		this.title+=")";
		//ROC,ROCMA
		this.labels=new String[]{"","ROCMA"};
		this.subRows=2;
	}

}
