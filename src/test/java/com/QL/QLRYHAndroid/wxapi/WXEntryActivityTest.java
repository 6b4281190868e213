/*
 * Starts WXEntryActivity with the extras WeChat would pass and checks its two ways out. A share's
 * answer code shows a toast and the screen closes. A message request of type 4 opens the home
 * screen carrying the message's title and text, and the screen closes too.
 */
package com.QL.QLRYHAndroid.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.TabHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Started by WeChat: a share's answer is toasted; a message request opens home with WeChat's extras. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void answersAndRequestsAreHandled() {
		// The answer code -2 should be shown as the errcode_cancel string.
		WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("wx_errcode", -2)).setup().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errcode_cancel),
				ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());

		// Request type 4 carries a title, a description and extra info.
		WXEntryActivity show = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("wx_req_type", 4).putExtra("wx_title", "示例").putExtra("wx_description", "看看")
						.putExtra("wx_ext_info", "code=600000")).setup().get();
		Intent home = shadowOf(show).getNextStartedActivity();
		assertEquals(TabHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("示例", home.getStringExtra("showmsg_title"));
		// The extra info is kept in the message, after "extInfo: ".
		assertTrue(home.getStringExtra("showmsg_message").contains("extInfo: code=600000"));
		assertTrue(show.isFinishing());
	}
}
