/*
 * Checks that home, started by the signed-in user from ChatTesting, sends the device location to
 * lbs.aspx with the user's token. The system property stub.location supplies the location, and
 * @After clears it so later tests see none.
 */
package com.stock.location;

import static org.junit.Assert.assertEquals;

import com.stock.activity.TabHomeActivity;
import com.syvania.ChatTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Home started by a signed-in user: the location the device reports goes to lbs.aspx. */
@RunWith(RobolectricTestRunner.class)
public class LocationUploadTest extends ChatTesting {

	@After
	public void noLocation() {
		System.clearProperty("stub.location");
	}

	@Test
	public void locationIsUploadedForTheUser() throws Exception {
		// The first number comes back as y and the second as x in the request.
		System.setProperty("stub.location", "31.23,121.47");
		Robolectric.buildActivity(TabHomeActivity.class).setup();
		waitFor(() -> received("/ryhsso/lbs.aspx") != null);
		StubServer.Request sent = received("/ryhsso/lbs.aspx");
		assertEquals(app.userInfo.getTokenValue(), sent.param("usertoken"));
		assertEquals("121.47", sent.param("x"));
		assertEquals("31.23", sent.param("y"));
	}
}
