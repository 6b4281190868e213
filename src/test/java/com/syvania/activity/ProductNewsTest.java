/*
 * Opens ProductNews for RoleID 10001 under broker 301 and waits until the server's cards fill the
 * list. It then checks the first card's title, that both cards were saved through ProductDao for
 * user 1001 and broker 301, and that tapping the title opens InfoWebViewActivity with the
 * product's code and page URL.
 */
package com.syvania.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.db.ProductDao;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.syvania.ChatTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The product channel (RoleID 10001): its cards, kept for next time, and a tap to the product page. */
@RunWith(RobolectricTestRunner.class)
public class ProductNewsTest extends ChatTesting {

	@Test
	public void cardsLoadAndOpenTheProductPage() throws Exception {
		Intent intent = new Intent(app, ProductNews.class).putExtra("RoleID", "10001").putExtra("BrokerID", "301")
				.putExtra("BrokerName", "示例理财");
		ProductNews page = Robolectric.buildActivity(ProductNews.class, intent).setup().get();
		ListView list = (ListView) page.findViewById(R.id.product_model_listview);
		ListAdapter adapter = list.getAdapter();
		// The adapter also holds null items that are not cards, so countCards and firstCard skip
		// them.
		waitFor(() -> countCards(adapter) == 2);

		TextView title = (TextView) adapter.getView(firstCard(adapter), null, list).findViewById(R.id.product_news_title);
		assertEquals("丰利量化精选本周回顾", title.getText().toString());
		assertEquals(2, new ProductDao(app).getProductsByBroker("1001", "301").size());

		title.performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(InfoWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("P00001", next.getStringExtra("productcode"));
		assertEquals("http://product.broker.example/p/details.aspx?id=P00001", next.getStringExtra("url"));
	}

	/**
	 * Returns the position of the first non-null item, or -1 when there is none.
	 */
	private static int firstCard(ListAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				return i;
			}
		}
		return -1;
	}

	private static int countCards(ListAdapter adapter) {
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				n++;
			}
		}
		return n;
	}
}
