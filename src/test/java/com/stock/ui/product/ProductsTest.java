/*
 * Drives the product and purchase screens under Robolectric against StubServer, checking both what
 * each screen shows and what the server records. Before every test, logIn resets the server data,
 * sets the payment answer to unpaid and signs in a front user. Each test builds its activities
 * directly and reads each started intent with next. Where one screen returns a result to another,
 * receiveResult hands that result back by hand. Checks that depend on server answers wait through
 * waitFor instead of asserting at once, and the invitation tests register a contacts provider of
 * their own.
 */
package com.stock.ui.product;

import static com.stock.ui.exclusive.ServiceCentreTest.received;
import static com.stock.ui.exclusive.ServiceCentreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.alipay.AlipayManager;
import com.stock.alipay.PwdModifyRequest;
import com.stock.data.ProductBean;
import com.stock.ui.exclusive.ServiceCentreTest;
import com.stock.ui.view.PayResultDialog;
import com.stock.ui.zixun.InfoWebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Products and purchase: tools tab, product home, order → payment (unpaid), invitations. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the in-process https stand-in runs on the JDK's TLS, which fails beside Conscrypt
public class ProductsTest {
	/**
	 * The Robolectric application cast to the app's own class, so tests can change its shared
	 * userInfo directly.
	 */
	private final QLRYHAndroidApp app = (QLRYHAndroidApp) RuntimeEnvironment.getApplication();

	/**
	 * The server is started once for the whole class; logIn resets its tables before each test, so
	 * orders or invites written by one test do not reach the next.
	 */
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/**
	 * Rebuilds singletons and restores the plugin answer to UNPAID, which the Alipay test
	 * overwrites, before signing in user 1001 with the demo token; tests needing a tourist or
	 * another user overwrite these fields afterwards.
	 */
	@Before
	public void logIn() throws Exception {
		StubServer.reset();
		PwdModifyRequest.answer = PwdModifyRequest.UNPAID;
		ServiceCentreTest.freshSingletons();
		app.userInfo.setUserId(1001);
		app.userInfo.setTokenValue(ServiceCentreTest.DEMO_TOKEN);
		app.userInfo.setUsertype("frontuser");
		app.userInfo.setTouristId("");
	}

	/**
	 * The screens expect a Serializable product inside a Bundle, and that Bundle stored under the
	 * extra key product, so the same key is used twice.
	 */
	private static Intent withProduct(Class<?> screen, ProductBean product) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("product", product);
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("product", bundle);
	}

	/**
	 * Builds a minimal bean whose list price and actual price are the same string and whose image
	 * is empty; time is the period unit the order screen multiplies by.
	 */
	private static ProductBean product(String code, String price, String time) {
		ProductBean p = new ProductBean();
		p.PCODE = code;
		p.PNAME = "产品" + code;
		p.Price = price;
		p.factPrice = price;
		p.Time = time;
		p.PImage = "";
		return p;
	}

	/**
	 * Each call consumes one recorded start, so calls must follow the clicks that caused them in
	 * the same order.
	 */
	private Intent next(Class<?> expected) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void toolsTabListsTheServersProductsAndMyProductsAndATapOpensTheProductPage() {
		ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		LinearLayout list = (LinearLayout) tools.findViewById(R.id.productListLayout);
		// Clicking the left tab starts the load; the four rows are the products in the reset
		// server table.
		tools.findViewById(R.id.radiobutton_tools_left).performClick();
		waitFor(() -> list.getChildCount() == 4);
		assertEquals("丰利量化精选", ((TextView) list.getChildAt(0).findViewById(R.id.productName)).getText().toString());
		assertEquals(2, ((LinearLayout) tools.findViewById(R.id.pic_container)).getChildCount());
		// A product with a page link opens InfoWebViewActivity, and the link is passed as the url
		// extra.
		list.getChildAt(0).performClick();
		assertEquals("http://info.example/product/detail.aspx?code=P001", next(InfoWebViewActivity.class).getStringExtra("url"));
		// a product with no page (empty PLink) opens the branch map
		list.getChildAt(3).performClick();
		next(SalesDepartmentMap.class);

		// The right tab lists only the user's own products (one trial row here) and hides the
		// login prompt because a user id and token are set.
		tools.findViewById(R.id.radiobutton_tools_right).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("试用", ((TextView) list.getChildAt(0).findViewById(R.id.product_buyType_left)).getText().toString());
		assertEquals(View.GONE, tools.findViewById(R.id.loginview).getVisibility());
	}

	@Test
	public void touristOnTheToolsMyTabSeesTheLoginPrompt() {
		// With no user id or token and a tourist id set, the screen treats the user as a tourist.
		app.userInfo.setUserId(0);
		app.userInfo.setTokenValue("");
		app.userInfo.setTouristId("t-tools");
		ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		// Waits for the dialog opened while the screen loads to close before switching tabs.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		tools.findViewById(R.id.radiobutton_tools_right).performClick();
		waitFor(() -> tools.findViewById(R.id.loginview).getVisibility() == View.VISIBLE);
	}

	@Test
	public void productHomeWithNoAdviserProductsStillShowsTheOthers() {
		// Strips the adviser tag from every product's groups before the screen loads, so no
		// product is in that group and the other slots and the list must still fill.
		for (Map<String, String> p : StubServer.table("products")) {
			p.put("groups", p.get("groups").replace("adviser", ""));
		}
		NewProductActivity home = Robolectric.buildActivity(NewProductActivity.class).setup().get();
		waitFor(() -> ((ListView) home.findViewById(R.id.order_listview)).getAdapter().getCount() == 4);
		assertEquals("丰利量化精选", text(home, R.id.t1));
	}

	@Test
	public void productHomeFillsTheSlotsAndSeeAllOpensEveryProduct() {
		NewProductActivity home = Robolectric.buildActivity(NewProductActivity.class).setup().get();
		// t1 gets its name only once the server answers; after that wait, the other slots and the
		// list can be read at once.
		waitFor(() -> "丰利量化精选".equals(text(home, R.id.t1)));
		assertEquals("行业轮动", text(home, R.id.t4));
		assertEquals("期指快讯", text(home, R.id.investment_adviser_t8));
		ListView mine = (ListView) home.findViewById(R.id.order_listview);
		assertEquals(4, mine.getAdapter().getCount());
		// See all opens AllProduct, and its list adapter, built from the recorded intent, reports
		// a single item.
		home.findViewById(R.id.seeall).performClick();
		Intent all = next(AllProduct.class);
		AllProduct grid = Robolectric.buildActivity(AllProduct.class, all).setup().get();
		assertEquals(1, ((ListView) grid.findViewById(R.id.allproduct_listview)).getAdapter().getCount());
	}

	@Test
	public void theTotalIsThePriceTimesThePeriodForMonthlyAndQuarterlyProducts() {
		CommitOrder monthly = Robolectric.buildActivity(CommitOrder.class, withProduct(CommitOrder.class, product("P001", "30", "月"))).setup().get();
		Spinner months = (Spinner) monthly.findViewById(R.id.select_time);
		String[] expected = { "￥30", "￥90.0", "￥180.0", "￥360.0" };
		for (int i = 0; i < expected.length; i++) {
			months.setSelection(i);
			// The selection listener is delivered through the main looper, so the looper is idled
			// before the total is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected[i], text(monthly, R.id.sumPrice));
		}
		CommitOrder quarterly = Robolectric.buildActivity(CommitOrder.class, withProduct(CommitOrder.class, product("P002", "90", "季"))).setup().get();
		Spinner seasons = (Spinner) quarterly.findViewById(R.id.select_time);
		// A quarterly product offers three periods, and position 2 must yield 90 × 4 = 360.
		assertEquals(3, seasons.getCount());
		seasons.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("￥360.0", text(quarterly, R.id.sumPrice));
	}

	@Test
	public void buyingAQuarterWithUnionPayAndAnInvoiceEndsUnpaidAndTheServerKeepsTheOrder() {
		CommitOrder commit = Robolectric.buildActivity(CommitOrder.class, withProduct(CommitOrder.class, product("P001", "30", "月"))).setup().get();
		((Spinner) commit.findViewById(R.id.select_time)).setSelection(1);
		// Position 1 is three months: 30 × 3 gives the ￥90.0 the order screen must repeat.
		shadowOf(Looper.getMainLooper()).idle();
		commit.findViewById(R.id.submmit).performClick();
		Intent orderIntent = next(OrderActivity.class);
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup().get();
		assertEquals("￥90.0", text(order, R.id.sumPrice));

		// PaymentActivity returns the chosen method through its result, and receiveResult delivers
		// it to the order screen, which then shows the UnionPay label.
		order.findViewById(R.id.paymentLayout).performClick();
		Intent paymentIntent = next(PaymentActivity.class);
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, paymentIntent).setup().get();
		payment.findViewById(R.id.pay_unionpay_layout).performClick();
		payment.findViewById(R.id.makeSure).performClick();
		shadowOf(order).receiveResult(paymentIntent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		assertEquals("银联手机支付", text(order, R.id.payment));

		order.findViewById(R.id.invoiceLayout).performClick();
		Intent invoiceIntent = next(InvoiceActivity.class);
		InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, invoiceIntent).setup().get();
		// Turns the invoice on, picks the personal type and confirms; the order screen then shows
		// 是.
		invoice.findViewById(R.id.on_offLayout).performClick();
		invoice.findViewById(R.id.check_personal).performClick();
		invoice.findViewById(R.id.makeSure).performClick();
		shadowOf(order).receiveResult(invoiceIntent, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
		assertEquals("是", text(order, R.id.needInvoice));

		// Committing sends the order and finishes the order screen once the server answers; only
		// then is PayActivity started, and its lanchpay extra carries the payment request text.
		order.findViewById(R.id.commit_order).performClick();
		waitFor(order::isFinishing);
		Intent payIntent = next(PayActivity.class);
		assertTrue(payIntent.getStringExtra("lanchpay").contains("LanchPay.Req"));
		// Exactly one order must be stored, with the code, the total as the string 90.0 and the
		// personal invoice type taken from the invoice screen.
		List<Map<String, String>> orders = StubServer.table("orders");
		assertEquals(1, orders.size());
		assertEquals("P001", orders.get(0).get("PCODE"));
		assertEquals("90.0", orders.get(0).get("sumprice"));
		assertEquals("个人", orders.get(0).get("invoicetype"));

		PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
		// The pay screen shows the order number the server generated, not one made on the phone.
		assertEquals(orders.get(0).get("orderno"), text(pay, R.id.orderNo));
		// Because logIn set the plugin answer to UNPAID, paying shows a PayResultDialog; choosing
		// no leaves the retry button shown and the purchase tips hidden.
		pay.findViewById(R.id.pay_immediately).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayResultDialog);
		Dialog unpaid = ShadowDialog.getLatestDialog();
		assertTrue(unpaid.isShowing());
		unpaid.findViewById(R.id.no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_retry).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.buyTips).getVisibility());
	}

	@Test
	public void alipayQuickPaySignsTheOrderWithTheServersKeyAndNoUnsignedPaidAnswerPasses() throws Exception {
		// A bean already carrying its payment method, order number A1 and sum 20 opens PayActivity
		// directly, skipping the order screens.
		ProductBean p = product("P003", "20", "月");
		p.payment = "支付宝快捷支付";
		p.orderNo = "A1";
		p.sum = 20;
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, withProduct(PayActivity.class, p)).setup().get();
		// loadPartner fetches the key pair from the server; the pay click waits until a non-empty
		// private key has arrived.
		AlipayManager.getInstance().loadPartner(pay);
		waitFor(() -> !AlipayManager.getInstance().getPrivateKey().isEmpty());
		pay.findViewById(R.id.pay_immediately).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayResultDialog && ShadowDialog.getLatestDialog().isShowing());
		// the order is signed with the private key the server gave, so its public key verifies it
		List<org.robolectric.shadows.ShadowLog.LogItem> logged = org.robolectric.shadows.ShadowLog.getLogsForTag("orderInfo:");
		// The last log entry under the orderInfo: tag is the order string. The text before &sign="
		// is what was signed, and at + 7 skips those seven characters to reach the value. That
		// value runs up to the next quote and is URL-decoded Base64, which is checked with
		// SHA1WithRSA against the X.509 public key that getPartner returns in Base64.
		String order = logged.get(logged.size() - 1).msg;
		int at = order.indexOf("&sign=\"");
		String sign = java.net.URLDecoder.decode(order.substring(at + 7, order.indexOf('"', at + 7)), "UTF-8");
		java.security.Signature verifier = java.security.Signature.getInstance("SHA1WithRSA");
		verifier.initVerify(java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(
				java.util.Base64.getDecoder().decode(AlipayManager.getInstance().getPartner()))));
		verifier.update(order.substring(0, at).getBytes("UTF-8"));
		assertTrue(verifier.verify(java.util.Base64.getDecoder().decode(sign)));
		assertTrue(order.contains("out_trade_no=\"A1\""));
		// the plugin's unsigned unpaid answer asks to pay again; 稍后再说 leaves 重新支付; a malformed paid status fails the check
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		waitFor(() -> pay.findViewById(R.id.pay_retry).getVisibility() == View.VISIBLE);
		// The retry button reuses the same order, and this time the plugin answer is this status
		// string with mismatched brackets.
		PwdModifyRequest.answer = "resultStatus=[9000};memo={};result={}";
		pay.findViewById(R.id.pay_retry).performClick();
		waitFor(() -> refused(pay));
		// After the refusal, the purchase tips stay hidden just as they do after an unpaid answer.
		assertEquals(View.GONE, pay.findViewById(R.id.buyTips).getVisibility());
	}

	/**
	 * True only while an AlertDialog is showing whose message equals check_sign_failed. A null
	 * dialog means none has been shown yet, and getMessage returns a CharSequence, hence
	 * String.valueOf.
	 */
	private static boolean refused(PayActivity pay) {
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		return shown != null && shown.isShowing()
				&& pay.getString(R.string.check_sign_failed).equals(String.valueOf(shadowOf(shown).getMessage()));
	}

	@Test
	public void anInvitationByNumberIsCheckedSentListedAsPendingAndTheRewardIsClaimed() {
		// Switches to user 1002 with the trader token; the later checks read that user's invite
		// rows on the server.
		app.userInfo.setUserId(1002);
		app.userInfo.setTokenValue(ServiceCentreTest.TRADER_TOKEN);
		Intent intent = new Intent(app, InviteActivity.class).putExtra("num", 5).putExtra("all", 1).putExtra("productcode", "P001");
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
		EditText phone = (EditText) invite.findViewById(R.id.userPhoneforadd);
		// A ten-digit number is refused with a toast, while the eleven-digit one that follows is
		// sent.
		phone.setText("1390000003");
		invite.findViewById(R.id.button_send).performClick();
		assertEquals("号码有误，请重新输入", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000033");
		invite.findViewById(R.id.button_send).performClick();
		// Sending finishes the invite screen and starts InviteResultActivity.
		waitFor(invite::isFinishing);
		InviteResultActivity page = Robolectric.buildActivity(InviteResultActivity.class, next(InviteResultActivity.class)).setup().get();
		// The pending list holds only the new number; the accepted list holds one invite the
		// server already had.
		ListView pending = (ListView) page.findViewById(R.id.no_listview);
		assertEquals(1, pending.getAdapter().getCount());
		assertEquals("13900000033", ((TextView) pending.getAdapter().getView(0, null, pending).findViewById(R.id.phone)).getText().toString());
		assertEquals(1, ((ListView) page.findViewById(R.id.yes_listview)).getAdapter().getCount());

		// Claiming finishes the page, toasts a one-month reward and sets claimed to 1 on that
		// accepted invite's row.
		page.findViewById(R.id.button_get).performClick();
		waitFor(page::isFinishing);
		assertEquals("您已成功获得1个月产品服务奖励", ShadowToast.getTextOfLatestToast());
		assertEquals("1", StubServer.find("invites", "mobile", "13900000011").get("claimed"));
	}

	@Test
	public void invitationsStopAtFiveADayAndAHundredInAll() {
		// With num 0, sending is refused with the daily-limit toast even though all is only 3.
		Intent intent = new Intent(app, InviteActivity.class).putExtra("num", 0).putExtra("all", 3).putExtra("productcode", "P001");
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
		((EditText) invite.findViewById(R.id.userPhoneforadd)).setText("13900000033");
		invite.findViewById(R.id.button_send).performClick();
		assertEquals("每日最多邀请5名好友", ShadowToast.getTextOfLatestToast());
		// With num 2 left but all at 100, the overall limit toast is shown instead.
		intent = new Intent(app, InviteActivity.class).putExtra("num", 2).putExtra("all", 100).putExtra("productcode", "P001");
		invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
		((EditText) invite.findViewById(R.id.userPhoneforadd)).setText("13900000033");
		invite.findViewById(R.id.button_send).performClick();
		assertEquals("您邀请好友的次数已达到最大值", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDeliveryAddressTakesACityPickedFromTheServersListAndAddsTheFeeOnce() {
		ProductBean p = product("P001", "30", "月");
		// The bean's sum is set to 30 before the delivery fee is added, so the returned sum shows
		// the fee.
		p.sum = 30;
		EmailAdressActivity address = Robolectric.buildActivity(EmailAdressActivity.class, withProduct(EmailAdressActivity.class, p)).setup().get();
		address.findViewById(R.id.xuanqu).performClick();
		Intent pickIntent = next(SelectCityActivity.class);
		SelectCityActivity pick = Robolectric.buildActivity(SelectCityActivity.class, pickIntent).setup().get();
		ListView sorts = (ListView) pick.findViewById(R.id.sortListview);
		// Waits for the server's city list to arrive as three sections.
		waitFor(() -> sorts.getAdapter() != null && sorts.getAdapter().getCount() == 3);
		// The third section holds a nested list; tapping its first row opens CityActivity, and
		// picking position 1 there finishes that screen.
		ListView provinces = (ListView) sorts.getAdapter().getView(2, null, sorts).findViewById(R.id.cityListview);
		provinces.performItemClick(null, 0, 0);
		CityActivity cities = Robolectric.buildActivity(CityActivity.class, next(CityActivity.class)).setup().get();
		((ListView) cities.findViewById(R.id.yingyebuListview)).performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		// Only a canceled result with no data reaches the address screen, yet it shows the
		// province and city, so the pick must reach it by some path other than the result intent.
		pick.finish();
		shadowOf(address).receiveResult(pickIntent, Activity.RESULT_CANCELED, null);
		assertEquals("山东", text(address, R.id.sheng));
		assertEquals("青岛", text(address, R.id.chengshi));

		((EditText) address.findViewById(R.id.dizhi)).setText("香港中路1号");
		((EditText) address.findViewById(R.id.youbian)).setText("266000");
		((EditText) address.findViewById(R.id.shouhuoren)).setText("张三");
		((EditText) address.findViewById(R.id.shoujihao)).setText("13800000001");
		address.findViewById(R.id.queren).performClick();
		assertTrue(address.isFinishing());
		// Confirming finishes the screen and returns the bean with sum raised from 30 to 38, an 8
		// fee added once, along with the city and needLogistics set.
		ProductBean back = (ProductBean) shadowOf(address).getResultIntent().getBundleExtra("product").getSerializable("product");
		assertEquals(38.0, back.sum, 0.001);
		assertEquals("青岛", back.city);
		assertTrue(back.needLogistics);
	}

	/** The phone's contacts: two people. */
	public static class PhoneContacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores projection, selection and sort order, and always returns two rows with _id,
		 * display name and number. One number carries a +86 prefix and spaces while the other is
		 * plain digits, so the reading code sees both forms.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id",
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(new Object[] { 1, "王五", "+86 139 0000 0044" });
			c.addRow(new Object[] { 2, "赵六", "13900000055" });
			return c;
		}

		/**
		 * The provider is read-only: the write methods change nothing and report no rows.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void contactsPickedFromThePhoneAreCheckedByTheServerAndInvitedTogether() {
		// Registers PhoneContacts under ContactsContract.AUTHORITY, so contact queries in this
		// test resolve to it.
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(PhoneContacts.class).create(info);
		// num 5 and all 0 leave room to invite both contacts for product P002.
		Intent intent = new Intent(app, InviteActivity.class).putExtra("num", 5).putExtra("all", 0).putExtra("productcode", "P002");
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
		invite.findViewById(R.id.button_fromcontact).performClick();
		Intent pickIntent = next(ContactsActivity.class);
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pickIntent).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.pb_listvew);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// For each row, the tap is followed by a wait for an InviteHandler.ashx request and for
		// the row's checkbox drawable to become cb_checked, before the next row is tapped.
		for (int i = 0; i < 2; i++) {
			final int row = i;
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			waitFor(() -> received("InviteHandler.ashx") && shadowOf(((ImageView) list.getAdapter()
					.getView(row, null, list).findViewById(R.id.choose_contact)).getDrawable()).getCreatedFromResId() == R.drawable.cb_checked);
		}
		contacts.findViewById(R.id.complete).performClick();
		// Completing returns the picked contacts as a result, which is delivered to the invite
		// screen so its friend list holds both of them.
		shadowOf(invite).receiveResult(pickIntent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals(2, ((ListView) invite.findViewById(R.id.friend_listview)).getAdapter().getCount());
		invite.findViewById(R.id.button_send).performClick();
		waitFor(invite::isFinishing);
		// Both contacts are stored with their names; the first is found under the plain
		// eleven-digit number, so the +86 prefix and spaces were removed before sending.
		assertEquals("赵六", StubServer.find("invites", "mobile", "13900000055").get("name"));
		assertEquals("王五", StubServer.find("invites", "mobile", "13900000044").get("name"));
	}
}
