/*
 * Covers the embedded client's entry points. The TztIfApp test form sends function 3817 and opens
 * the trade menu grid, whose items go through the dispatcher. handleNotify answers an unknown or
 * missing key with error text through the callback. The settings asset supplies hosts, ports and
 * menu pages. A stock posted with message 3455 is read back by a new StockListStore. setUp grants
 * READ_PHONE_STATE and empties the ActivityLauncher stack before each test.
 */
package com.QL.QLRYHAndroid.tzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.app.TztIfApp;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityReportListNew;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityRoot;
import com.QL.QLRYHAndroid.tzt.android.chart.StockListStore;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.jybase.AppState;
import com.QL.QLRYHAndroid.tzt.android.jybase.tztActivityjylogin;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The embedded client's notify API and its settings asset. */
@RunWith(RobolectricTestRunner.class)
public class NotifyHandlerTest {

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// screens left open by an earlier test must not receive this test's launches
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
	}

	@Test
	public void testFormSends3817AndTheTradeMenuOpens() {
		TztIfApp form = Robolectric.buildActivity(TztIfApp.class).setup().get();
		((EditText) form.findViewById(R.id.testmobilecode)).setText("13800000000");
		((Spinner) form.findViewById(R.id.testactionlist)).setSelection(2); // 3817-委托交易
		// OK starts tztActivityRoot with a tztNineCell extra naming a menu page that starts with
		// "tzttrade".
		form.findViewById(R.id.testbtnOK).performClick();

		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(tztActivityRoot.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("tztNineCell").startsWith("tzttrade"));

		tztActivityRoot menu = Robolectric.buildActivity(tztActivityRoot.class, next).setup().get();
		// Runs the main looper's pending work before the grid is read.
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) menu.findViewById(R.id.tztgridview);
		// The trade page holds 10 items, the first with Item tztjy_buy, under the title 行情交易.
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("tztjy_buy", ((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("Item"));
		assertEquals("行情交易", ((TextView) menu.findViewById(R.id.tzt_midletext)).getText().toString());

		// a menu item goes through the dispatcher: without a trade login, the trade login comes first
		AppState.setFlag(0, 1L);
		shadowOf(grid).performItemClick(1);
		// The started login screen must carry a YlsMsg byte array extra.
		Intent login = shadowOf(menu).getNextStartedActivity();
		assertEquals(tztActivityjylogin.class.getName(), login.getComponent().getClassName());
		assertNotNull(login.getByteArrayExtra("YlsMsg"));
	}

	@Test
	public void testUnknownKeyAnswersItsErrorThroughTheCallback() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous callback hand its result back to the test.
		final String[] reply = new String[1];
		NotifyCallback callback = new NotifyCallback() {
			public void onNotify(String result, int len, Activity activity) {
				reply[0] = result;
			}
		};
		// 9999 is no known function number: handleNotify returns -1, the reply names the number
		// after errorno=-1, and no screen starts.
		assertEquals(-1, NotifyHandler.handleNotify("key=9999\r\nJYAccount=1\r\n", callback, host));
		assertNotNull(reply[0]);
		assertTrue(reply[0], reply[0].startsWith("errorno=-1\r\nerrormsg=9999功能号错误!"));
		assertEquals(null, shadowOf(host).getNextStartedActivity());

		// Without a key= line the parameters cannot be parsed, giving the parse-error reply.
		assertEquals(-1, NotifyHandler.handleNotify("JYAccount=1\r\n", callback, host));
		assertTrue(reply[0], reply[0].startsWith("errorno=-1\r\nerrormsg=解析参数错误!"));
	}

	@Test
	public void testSettingsAssetGivesHostsAndMenus() {
		// getInstance reads the settings asset into the static serverConfig checked below.
		AppConfig.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("127.0.0.1", AppConfig.serverConfig.hqHost);
		assertEquals("8001", AppConfig.serverConfig.hqPort);
		assertEquals("127.0.0.1", AppConfig.serverConfig.jyHost);
		assertEquals("7779", AppConfig.serverConfig.jyPort);

		String[] home = AppConfig.split(AppConfig.getSetting("tztfirstnine_cell"), "|");
		// tztfirstnine_cell splits on "|" into 12 fields, 3 before the 9 cells.
		assertEquals(3 + 9, home.length);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Registering host gives the launcher an activity to start screens from; the ranking
		// screen below is started on host.
		ActivityLauncher.getInstance().addActivity(host);
		// For the cell home[5] createIntent starts the screen itself and returns null.
		assertEquals(null, ActivityLauncher.createIntent(home[5]));
		Intent rank = shadowOf(host).getNextStartedActivity();
		assertEquals(tztActivityReportListNew.class.getName(), rank.getComponent().getClassName());
		assertEquals(3411, rank.getIntExtra("tztActivityKind", 0)); // the markets, each opening its ranking
		// an item naming another menu page opens that page as a grid
		Intent trade = ActivityLauncher.createIntent("tzthq_trade");
		assertEquals("tzttrade", trade.getStringExtra("tztNineCell"));
	}

	@Test
	public void testAddedStockIsListedAfterANewStart() {
		AppConfig.getInstance(RuntimeEnvironment.getApplication());
		QueryResponse stock = new QueryResponse();
		stock.header.code = 0x1101;
		stock.header.name = "600004";
		stock.name = "金桥信息";
		// After message 3455 adds the stock, clearing the in-memory list and building a new
		// StockListStore from the tztuserstock setting must bring it back as the last entry.
		MessageDispatcher.postMessage(3455, stock, 1);

		// a new start reads the list back from its data file
		StockListStore.selectedStocks.clear();
		new StockListStore(AppConfig.getSetting("tztuserstock"));
		QueryResponse last = StockListStore.selectedStocks.getLast();
		assertEquals("600004", last.header.name);
		assertEquals("金桥信息", last.getName());
	}
}
