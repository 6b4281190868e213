/*
 * Checks the messages tab, DrEActivity, by its list rows, the screens its clicks start and its
 * dialogs. Stored messages and the broker list from the server route "GetRelatedBroker.ashx"
 * decide the rows; a missing user shows the login links instead. Shared setup, the app object,
 * waitFor and received come from ChatTesting, and each test that needs a different answer replaces
 * the server's route first.
 */
package com.stock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.data.UserInfo;
import com.stock.ui.accountset.LoginActivity;
import com.syvania.ChatTesting;
import com.syvania.activity.Chat;
import com.syvania.activity.ProductNews;
import com.syvania.engine.render.dialog.LoadingDialog;
import com.syvania.models.MessageBean;
import com.syvania.models.Quotations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The messages tab: the user's brokers with their last message and unread count, or the login links. */
@RunWith(RobolectricTestRunner.class)
public class DrEActivityTest extends ChatTesting {

	/** A message from the adviser of broker 201 (role 8). */
	private static MessageBean adviserMessage(int id) {
		// Every field but the id is the same for each message, so rows can be checked by text.
		MessageBean m = new MessageBean();
		m.MessageID = id;
		m.RoleID = "8";
		m.BrokerID = "201";
		m.SendFrom = "1";
		m.PostTime = "1400000000";
		m.Content = "明天见";
		return m;
	}

	@Test
	public void brokersShowWithUnreadCountsAndOpenTheirChannel() throws Exception {
		MessageBean unread = adviserMessage(500);
		// State 1 gives the unread count of 1 checked on the first row.
		unread.updateMsgState(1);
		unread.createData();
		// Clearing the stored quotations makes the page fill its list from the server's answer.
		app.clearQuotations();

		DrEActivity page = Robolectric.buildActivity(DrEActivity.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.chat_list_container);
		// The list is filled after the server answers, so the count is waited for.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(View.GONE, page.findViewById(R.id.loginLayout).getVisibility());

		View first = list.getAdapter().getView(0, null, list);
		assertEquals("王顾问", ((TextView) first.findViewById(R.id.customer_broker_name)).getText().toString());
		assertEquals("明天见", ((TextView) first.findViewById(R.id.customer_role_name)).getText().toString());
		// The first row shows the adviser's name, the stored message's text and one unread
		// message.
		assertEquals("1", ((TextView) first.findViewById(R.id.unread_msg_count)).getText().toString());

		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		// Row 0 opens the chat with the adviser's role.
		assertEquals("8", chat.getStringExtra("RoleID"));
		list.performItemClick(null, 2, 2);
		Intent products = shadowOf(page).getNextStartedActivity();
		assertEquals(ProductNews.class.getName(), products.getComponent().getClassName());
		// Row 2 opens the product news of broker 301.
		assertEquals("301", products.getStringExtra("BrokerID"));
	}

	@Test
	public void aBrokenListKeepsTheBrokersAndAnEmptyOneUnlinksThem() throws Exception {
		adviserMessage(501).createData();
		String path = "/ybs/androidclient/GetRelatedBroker.ashx";
		// An answer with one group for broker 301 and a second group with an empty quotations
		// list.
		StubServer.route("hd.broker.example", path, req -> StubServer.text("{\"status\":\"success\",\"List\":["
				+ "{\"playName\":\"产品资讯\",\"quotations\":[{\"BrokerID\":\"301\",\"RoleID\":\"10001\"}]},{\"quotations\":[]}]}"));
		DrEActivity page = Robolectric.buildActivity(DrEActivity.class).setup().get();
		// Waits for the request to be received and the loading dialog to close.
		waitFor(() -> received(path) != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, ((ListView) page.findViewById(R.id.chat_list_container)).getAdapter().getCount());
		// After this answer, the stored quotations hold only broker 201.
		assertEquals("[201]", new Quotations().getAllBrokerID().toString());

		StubServer.route("hd.broker.example", path, req -> StubServer.text("{\"status\":\"success\",\"List\":[]}"));
		page = Robolectric.buildActivity(DrEActivity.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.chat_list_container);
		// An empty List answer leaves no rows.
		waitFor(() -> list.getAdapter().getCount() == 0);
		// The empty answer also empties the stored broker IDs.
		assertEquals("[]", new Quotations().getAllBrokerID().toString());
	}

	@Test
	public void aNotLoginAnswerClosesTheLoadingDialog() throws Exception {
		// The server answers that the user is not logged in.
		StubServer.route("hd.broker.example", "/ybs/androidclient/GetRelatedBroker.ashx",
				req -> StubServer.text("{\"status\":\"notLogin\"}"));
		Robolectric.buildActivity(DrEActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// When the alert is up, no loading dialog may still be showing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof LoadingDialog && d.isShowing());
	}

	@Test
	public void signedOutShowsTheLoginLinks() {
		// An empty UserInfo reads as signed out.
		app.userInfo = new UserInfo();
		DrEActivity page = Robolectric.buildActivity(DrEActivity.class).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.loginLayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.chat_list_container).getVisibility());
		// The login link starts LoginActivity.
		page.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
