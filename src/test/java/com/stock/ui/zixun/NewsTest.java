/*
 * Exercises the information centre and ViewInfoListActivity: which screen each centre entry opens,
 * how a full page of news shows a footer that loads the next page, how an industry picked on
 * PickIndustryActivity filters the list, and what shows when nothing matches. Lists fill from
 * InformationTest.ashx answers arriving on other threads, so every check on the adapter waits with
 * waitFor first, and received reads the last request's parameters.
 */
package com.stock.ui.zixun;

import static com.stock.ui.kaihu.KaihuTesting.received;
import static com.stock.ui.kaihu.KaihuTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.data.InfoIndustryBean;
import com.stock.ui.kaihu.KaihuTesting;
import com.stock.ui.view.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The information centre, the news lists (paging, industry filter, no news) and the way to an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends KaihuTesting {

	/**
	 * info_type chooses the list's category: type 1 asks for noticeslist, and the centre's
	 * industry entry opens the list with type 2.
	 */
	private ViewInfoListActivity openList(int infoType) {
		Intent i = new Intent().putExtra("info_type", infoType);
		return Robolectric.buildActivity(ViewInfoListActivity.class, i).setup().get();
	}

	@Test
	public void centreOpensTheListsAndPages() {
		ZiXunMainActivity centre = Robolectric.buildActivity(ZiXunMainActivity.class).setup().get();
		centre.findViewById(R.id.info_layout_hangye).performClick();
		Intent list = shadowOf(centre).getNextStartedActivity();
		assertEquals(ViewInfoListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getIntExtra("info_type", -1));
		centre.findViewById(R.id.info_layout_around).performClick();
		Intent page = shadowOf(centre).getNextStartedActivity();
		assertEquals(InfoWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://info.example/news/mobile/zbzx.aspx", page.getStringExtra("url"));
	}

	@Test
	public void fullPageOffersMoreAndATapOpensTheArticle() throws Exception {
		ViewInfoListActivity page = openList(1);
		final ListView list = (ListView) page.findViewById(R.id.info_listview);
		// The adapter counts one row more than there are news items: 20 items on the full first
		// page give 21, the 3 items of page two raise that to 24, and 3 filtered items give 4.
		waitFor(() -> list.getAdapter().getCount() == 21);
		View footer = page.footerView;
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals("noticeslist", received("InformationTest.ashx").param("category"));

		// The second page holds only 3 items, fewer than a full page, so the footer is hidden
		// after it loads.
		footer.performClick();
		waitFor(() -> list.getAdapter().getCount() == 24);
		assertEquals("2", received("InformationTest.ashx").param("pagenum"));
		assertEquals(View.GONE, footer.getVisibility());

		// Position 22 is the 23rd item, id 1023, and the intent carries the base URL without the
		// id for InfoWebViewActivity to append.
		list.performItemClick(null, 22, 22);
		Intent article = shadowOf(page).getNextStartedActivity();
		assertEquals(InfoWebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://portal.example/service/ios/DocumentDetail.aspx?docID=", article.getStringExtra("url"));
		assertEquals("1023", article.getStringExtra("id"));
		assertEquals("公告23：海鸥卫浴", article.getStringExtra("newstitle"));
	}

	@Test
	public void industryPickedOnTheWheelFiltersTheList() throws Exception {
		ViewInfoListActivity page = openList(2);
		final ListView list = (ListView) page.findViewById(R.id.info_listview);
		waitFor(() -> list.getAdapter().getCount() == 21);

		page.findViewById(R.id.change).performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		// Robolectric does not deliver results between activities, so the picker is built from the
		// intent the list started and its result is handed back with receiveResult.
		PickIndustryActivity picker = Robolectric.buildActivity(PickIndustryActivity.class, pick).setup().get();
		((WheelView) picker.findViewById(R.id.wheel_1)).setCurrentItem(1);
		picker.findViewById(R.id.submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		// Wheel item 1 sends search A and yields 3 items, each tagged with industry A, and the
		// first row's text starts with that industry's name.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("A", received("InformationTest.ashx").param("search"));
		for (int i = 0; i < 3; i++)
			assertEquals("A", ((InfoIndustryBean) list.getAdapter().getItem(i)).industryCode);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.info_content)).getText().toString().startsWith("农、林、牧、渔业"));

		// an industry without news says so
		page.findViewById(R.id.change).performClick();
		pick = shadowOf(page).getNextStartedActivity();
		picker = Robolectric.buildActivity(PickIndustryActivity.class, pick).setup().get();
		((WheelView) picker.findViewById(R.id.wheel_1)).setCurrentItem(2);
		picker.findViewById(R.id.submit).performClick();
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// Wheel item 2 sends search B, whose answer has no news, so the screen shows a toast
		// instead of rows and the test waits for that toast.
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("B", received("InformationTest.ashx").param("search"));
	}
}
