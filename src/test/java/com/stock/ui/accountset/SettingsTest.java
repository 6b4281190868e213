/*
 * Exercises two settings screens. The first test writes a 300-byte file into a subfolder of the
 * app cache, opens the system settings and checks the shown size. It then checks that tapping
 * clear empties both the label and the file. The second test ticks the 30 s option on the refresh
 * page and checks the drawables, the stored preference, and that rerunning the application's
 * onCreate and reopening the page bring the choice back.
 */
package com.stock.ui.accountset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.widget.ImageView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** System settings (cache size and clearing) and the quote refresh interval. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The running Robolectric application, cast so the test can set its refresh-time field and
	 * call onCreate on it directly.
	 */
	private final QLRYHAndroidApp app = (QLRYHAndroidApp) RuntimeEnvironment.getApplication();

	@Test
	public void settingsShowTheCacheSizeAndClearingEmptiesTheCache() throws Exception {
		// The file sits one folder deep, so the expected "300" also covers files inside subfolders
		// of the cache directory.
		File sub = new File(app.getCacheDir(), "img");
		sub.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(sub, "a.jpg"));
		out.write(new byte[300]);
		out.close();
		SystemPreferenceSetting settings = Robolectric.buildActivity(SystemPreferenceSetting.class).setup().get();
		TextView cache = (TextView) settings.findViewById(R.id.cache);
		assertEquals("300", cache.getText().toString());
		settings.findViewById(R.id.clearcache_layout).performClick();
		assertEquals("0", cache.getText().toString());
		assertFalse(new File(sub, "a.jpg").exists());
	}

	/**
	 * Reports the drawable resource that the ImageView background was inflated from, so a ticked
	 * option (xuanzhe) can be told from an unticked one (xuanzhe_kong).
	 */
	private int tick(HangqingRefresh page, int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theChosenRefreshIntervalIsTickedKeptAndRestoredAtTheNextStart() {
		HangqingRefresh page = Robolectric.buildActivity(HangqingRefresh.class).setup().get();
		assertEquals(R.drawable.xuanzhe, tick(page, R.id.not_auto_refresh));
		page.findViewById(R.id.refresh_30s_layout).performClick();
		assertEquals(R.drawable.xuanzhe, tick(page, R.id.auto_refresh_30s));
		assertEquals(R.drawable.xuanzhe_kong, tick(page, R.id.not_auto_refresh));
		// The chosen interval is written to the UserInfo preferences file, not only kept on
		// screen.
		assertEquals(30, app.getSharedPreferences("UserInfo", 0).getInt("stock_ranking_refreshtime", 0));

		// Setting the field to -1 first means the later 30 can only come from onCreate reading the
		// stored preference back.
		app.stockRankingRefreshTime = -1;
		app.onCreate();
		assertEquals(30, app.stockRankingRefreshTime);
		page = Robolectric.buildActivity(HangqingRefresh.class).setup().get();
		assertEquals(R.drawable.xuanzhe, tick(page, R.id.auto_refresh_30s));
	}
}
