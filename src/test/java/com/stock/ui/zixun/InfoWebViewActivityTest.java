/*
 * Builds InfoWebViewActivity from an intent carrying the article URL, id, title and share link,
 * then checks what the page loads and what calls from its JavaScript bridge do. The app, the
 * signed-in user and waitFor come from KaihuTesting, which also provides callBridge, to invoke a
 * bridge method by name, and lastUrl, to read what the WebView was asked to load. Navigation is
 * checked through the intents Robolectric records.
 */
package com.stock.ui.zixun;

import static com.stock.ui.kaihu.KaihuTesting.callBridge;
import static com.stock.ui.kaihu.KaihuTesting.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.data.ProductBean;
import com.stock.ui.kaihu.KaihuTesting;
import com.stock.ui.kaihu.KaihuWebViewActivity;
import com.stock.ui.product.CommitOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The article page and its page bridge. */
@RunWith(RobolectricTestRunner.class)
public class InfoWebViewActivityTest extends KaihuTesting {

	/**
	 * The url extra ends with docID= and the id travels separately, so the page must append the
	 * id, and the first test asserts the joined URL.
	 */
	private InfoWebViewActivity open() {
		Intent i = new Intent().putExtra("url", "http://portal.example/service/ios/DocumentDetail.aspx?docID=")
				.putExtra("id", "1001").putExtra("title", "公告").putExtra("isInfo", true)
				.putExtra("newstitle", "公告1").putExtra("shareUrl", "http://portal.example/weixin/android/article.aspx?newsid=1001&newstype=0");
		return Robolectric.buildActivity(InfoWebViewActivity.class, i).setup().get();
	}

	@Test
	public void articleLoadsItsUrlWithTheIdAndGoesBack() {
		InfoWebViewActivity page = open();
		WebView web = (WebView) page.findViewById(R.id.info_webview);
		assertEquals("http://portal.example/service/ios/DocumentDetail.aspx?docID=1001", lastUrl(web));
		assertEquals("公告", ((TextView) page.findViewById(R.id.info_list_item_title)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.share).getVisibility());
		// The share tap carries no assertion; it only has to run without error before the back
		// button finishes the page.
		page.findViewById(R.id.share).performClick();
		page.findViewById(R.id.info_webview_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aTokenTheBridgeReplacesAfterARestartIsSaved() throws Exception {
		// Calling onCreate again reloads the user from saved preferences, so the token the bridge
		// replaces must be written back to the UserInfo preferences, with usertype set to
		// tradeuser.
		app.onCreate(); // a new start: the user comes back from the saved preferences
		InfoWebViewActivity page = open();
		callBridge((WebView) page.findViewById(R.id.info_webview), "replaceToken", "TK-linked");
		assertEquals("TK-linked", app.getSharedPreferences("UserInfo", 0).getString("token", ""));
		assertEquals("tradeuser", app.getSharedPreferences("UserInfo", 0).getString("usertype", ""));
	}

	@Test
	public void bridgeChangesTheTitleAndOpensThePurchaseAndAccountOpening() throws Exception {
		InfoWebViewActivity page = open();
		WebView web = (WebView) page.findViewById(R.id.info_webview);
		callBridge(web, "changeTitle", "行情");
		// changeTitle takes effect asynchronously, so the title is polled with waitFor rather than
		// read at once.
		waitFor(() -> ((TextView) page.findViewById(R.id.info_list_item_title)).getText().toString().equals("行情"));

		// pay takes six strings, and the first becomes the PCODE of the ProductBean stored under
		// "product" in the bundle extra "product".
		callBridge(web, "pay", "P001", "示例产品", "10", "20", "月", "");
		Intent order = shadowOf(page).getNextStartedActivity();
		assertEquals(CommitOrder.class.getName(), order.getComponent().getClassName());
		assertEquals("P001", ((ProductBean) order.getBundleExtra("product").getSerializable("product")).PCODE);

		callBridge(web, "kaihu");
		Intent kaihu = shadowOf(page).getNextStartedActivity();
		assertEquals(KaihuWebViewActivity.class.getName(), kaihu.getComponent().getClassName());
		// The account-opening URL carries the signed-in user's token, and the bridge call also
		// finishes the article page.
		assertTrue(kaihu.getStringExtra("url").startsWith("https://signup.example/open/android/m_introduce.aspx?ryhclienttoken=" + user.get("token")));
		assertTrue(page.isFinishing());
	}
}
