/*
 * Checks the byte codes that the response parser and ServerApi pass to ResultListener, against the
 * stub HTTP server. call hands a fresh Result to a request and polls up to 15 s for a code, since
 * answers can arrive on another thread. Routes override the stub's answer for one host and path to
 * produce the timeout and empty-body cases.
 */
package com.stock.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.function.Consumer;

import android.content.Context;

import com.stock.data.AppUpdate;
import com.stock.parser.ResponseParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The result codes the screens act on: 0 ok, 1 failed, 10 no data, 111 notLogin, 112 timeout. */
@RunWith(RobolectricTestRunner.class)
public class StatusCodeTest {

	/**
	 * Holds the last callback. code is volatile because it is written on the answering thread and
	 * read by the polling loop. data is written before code, so once code is seen, data is visible
	 * too.
	 */
	static class Result extends ResultListener {
		volatile Byte code;
		Object data;

		@Override
		public void resultListener(byte type, Object obj) {
			data = obj;
			code = type;
		}
	}

	/**
	 * Runs before each test; the tests rely on the stub's users and default answers.
	 */
	@Before
	public void server() {
		StubServer.start();
		StubServer.reset();
	}

	/**
	 * Polls every 20 ms. fail throws and ends the loop after 15000 ms. A callback made
	 * synchronously inside accept has already set code, so the loop is skipped.
	 */
	private static Result call(Consumer<ResultListener> request) throws InterruptedException {
		Result r = new Result();
		request.accept(r);
		long end = System.currentTimeMillis() + 15000;
		while (r.code == null) {
			if (System.currentTimeMillis() > end) {
				fail("no answer");
			}
			Thread.sleep(20);
		}
		return r;
	}

	/**
	 * Unboxes the code. For example, {"status":"success"} gives 0, while "<html>" and
	 * {"status":"false"} both give 1.
	 */
	private static int parse(String answer) throws InterruptedException {
		return call(l -> ResponseParser.getInstance().parseStatusResult(answer, l)).code;
	}

	private final Context app = RuntimeEnvironment.getApplication();

	private Result checkUpdate(String token) throws InterruptedException {
		// An empty token yields 0 with an AppUpdate as data; "expired" yields 111.
		return call(l -> ServerApi.getInstance().checkUpdate(app, token, l));
	}

	@Test
	public void theParserReadsTheStatusIntoCodes() throws Exception {
		assertEquals(0, parse("{\"status\":\"success\"}"));
		assertEquals(1, parse("{\"status\":\"false\"}"));
		assertEquals(1, parse("<html>"));
		assertEquals(10, parse("{}"));
		assertEquals(111, parse(StubServer.NOT_LOGIN));
	}

	@Test
	public void theUpdateCheckAnswersWithTheServersVersionOrACode() throws Exception {
		Result r = checkUpdate("");
		assertEquals(0, (int) r.code);
		assertEquals("1.0", ((AppUpdate) r.data).getVersionName());
		assertEquals(111, (int) checkUpdate("expired").code);

		// The route replaces the answer for this host and path. A body of "TIMEOUT" maps to 112,
		// and an empty body maps to 1.
		StubServer.route("account.example", "/ryhsso/GetVersionAndriod.aspx", req -> StubServer.text("TIMEOUT"));
		assertEquals(112, (int) checkUpdate("").code);
		StubServer.route("account.example", "/ryhsso/GetVersionAndriod.aspx", req -> StubServer.text(""));
		assertEquals(1, (int) checkUpdate("").code);
	}

	@Test
	public void bindingAFundAccountGivesANewTokenOrTheServersReason() throws Exception {
		String token = StubServer.find("users", "username", "demo").get("token");
		// With a mismatching account number, the failure is code 1 with the server's reason as
		// data. With the matching number, the call gives code 0 and a new token whose stub user
		// now has usertype tradeuser.
		Result r = call(l -> ServerApi.getInstance().bindTrade("0101", "10010001", "张三", "880010009", token, l));
		assertEquals(1, (int) r.code);
		assertEquals("资金账号与客户信息不符", r.data);
		r = call(l -> ServerApi.getInstance().bindTrade("0101", "10010001", "张三", "880010001", token, l));
		assertEquals(0, (int) r.code);
		assertEquals("tradeuser", StubServer.userByToken((String) r.data).get("usertype"));
	}
}
