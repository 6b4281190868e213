/*
 * Tests the branch map and the appointment form. mapWithNearestBranchTapped sets a location, waits
 * for the map's five overlays and checks the coordinates sent to SalesDepartGis. It then taps the
 * nearest branch's marker so its popup shows. From that popup, one test starts account opening
 * with the branch code, and the other opens OrderAccountActivity. There, bad input is refused
 * before anything reaches StubServer's appointments table.
 */
package com.stock.ui.product;

import static com.stock.ui.kaihu.KaihuTesting.received;
import static com.stock.ui.kaihu.KaihuTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.stock.ui.kaihu.KaihuTesting;
import com.stock.ui.kaihu.KaihuWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The branch map (branches near the set location, a marker's 开户) and the appointment from a marker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BranchMapTest extends KaihuTesting {

	/** The map around the set location, with the nearest branch's marker tapped: its popup shows. */
	private SalesDepartmentMap mapWithNearestBranchTapped() throws Exception {
		// The map page is expected to search around this position; the latitude and longitude
		// parameters checked below confirm it.
		System.setProperty("baidu.location", "39.9087,116.3975");
		SalesDepartmentMap page = Robolectric.buildActivity(SalesDepartmentMap.class).setup().get();
		final MapView map = (MapView) page.findViewById(R.id.bmapsView);
		// The branch list arrives asynchronously; the map is ready once five overlays are in
		// place.
		waitFor(() -> map.getOverlays().size() == 5);
		assertEquals("39.9087", received("SalesDepartGis.ashx").param("latitude"));
		assertEquals("116.3975", received("SalesDepartGis.ashx").param("longitude"));

		// tap the nearest branch's marker, just above its point
		GeoPoint point = ((ItemizedOverlay<?>) map.getOverlays().get(2)).getItem(0).getPoint();
		// The marker's geographic point is turned into screen pixels for the current projection,
		// so the tap lands on it at any map position.
		Point p = map.getProjection().toPixels(point, null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
		assertEquals(View.VISIBLE, page.popView.getVisibility());
		assertEquals("北京建国门营业部", ((TextView) page.popView.findViewById(R.id.locateName)).getText().toString());
		return page;
	}

	@Test
	public void branchesNearTheLocationShowAndAMarkerOpensAccountOpening() throws Exception {
		SalesDepartmentMap page = mapWithNearestBranchTapped();
		page.popView.findViewById(R.id.kaihu).performClick();
		Intent kaihu = shadowOf(page).getNextStartedActivity();
		assertEquals(KaihuWebViewActivity.class.getName(), kaihu.getComponent().getClassName());
		// The marker's branch, code 102, is passed in the opening address.
		assertTrue(kaihu.getStringExtra("url").contains("&branchcode=102&"));
	}

	@Test
	public void appointmentFromAMarkerReachesTheBranch() throws Exception {
		SalesDepartmentMap map = mapWithNearestBranchTapped();
		map.popView.findViewById(R.id.order_account).performClick();
		Intent i = shadowOf(map).getNextStartedActivity();
		// The appointment form is built from the intent the popup started, so the branch name and
		// id come with it.
		OrderAccountActivity page = Robolectric.buildActivity(OrderAccountActivity.class, i).setup().get();
		assertEquals("北京建国门营业部", ((TextView) page.findViewById(R.id.salesdepartment_name)).getText().toString());
		((EditText) page.findViewById(R.id.mobile)).setText("13800000009");
		page.findViewById(R.id.order).performClick();
		// With only a mobile number given, the form puts an error on the empty name field.
		assertEquals("请输入姓名", ((EditText) page.findViewById(R.id.userName)).getError().toString());
		((EditText) page.findViewById(R.id.userName)).setText("王五");
		((EditText) page.findViewById(R.id.mobile)).setText("12345");
		page.findViewById(R.id.order).performClick();
		assertEquals(0, StubServer.table("appointments").size());

		((EditText) page.findViewById(R.id.mobile)).setText("13800000009");
		page.findViewById(R.id.order).performClick();
		waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
		// A valid name and mobile store one appointment, with branch 102 and the phone as typed.
		assertEquals("102", StubServer.table("appointments").get(0).get("branchid"));
		assertEquals("13800000009", StubServer.table("appointments").get(0).get("phone"));
	}
}
