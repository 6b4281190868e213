/*
 * Prepares request 125, without a time range when AppConfig.htcEnabled is set, otherwise with two
 * dates encoded as yyyyMMdd integers.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import java.util.Calendar;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

public class RecentDayQuery extends JyRequestHandler {
    public RecentDayQuery() {
        if (AppConfig.htcEnabled) {
            prepareRequest("125");
            return;
        }
        // dates as yyyyMMdd: from seven days ago up to yesterday
        Calendar now = Calendar.getInstance();
        Calendar now7 = Calendar.getInstance();
        // Calendar field 5 is DAY_OF_MONTH, 2 is MONTH counted from 0, hence the + 1, and 1 is
        // YEAR; e.g. day 9 of month index 2 adds 9 + 300 to the year times 10000.
        now7.add(5, -7);
        now.add(5, -1);
        int future = ((now.get(5) + 0) + ((now.get(2) + 1) * 100)) + (now.get(1) * 10000);
        prepareTimedRequest("125", ((now7.get(5) + 0) + ((now7.get(2) + 1) * 100)) + (now7.get(1) * 10000), future);
    }
}
