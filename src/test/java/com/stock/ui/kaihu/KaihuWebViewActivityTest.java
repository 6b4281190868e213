/*
 * Drives KaihuWebViewActivity, the account-opening web screen, by calling its "android" page
 * bridge the way page script would. The tests then wait for the javascript: URL the activity loads
 * in reply. open() clears any stored certificate first, so every test starts from the ca=0 load.
 * Picker and photo results are fed back through receiveResult. The expected values are set on the
 * application beforehand, or taken from rows in StubServer's tables.
 */
package com.stock.ui.kaihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.QL.QLRYHAndroid.R;
import com.stock.data.Agent;
import com.stock.data.Yingyebu;
import com.stock.utils.CaManager;
import com.stock.utils.DownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.com.torvarel.infosignwrapper.Credentials;
import stubserver.StubServer;

/** The account-opening pages: their page bridge, the CA certificate and signing, the pickers' and photos' answers. */
@RunWith(RobolectricTestRunner.class)
public class KaihuWebViewActivityTest extends KaihuTesting {
	/**
	 * The opening address; the user's token is appended to it, and the page adds "&ca=0" when no
	 * certificate is stored.
	 */
	static final String START = "https://reg.broker.example/open/android/m_introduce.aspx?ryhclienttoken=";

	private KaihuWebViewActivity page;
	private WebView web;

	private void open() throws Exception {
		// The credential store is keyed by the package name, so the name is set before that
		// package's credential is deleted.
		Credentials.getInstance().setPackName("com.QL.QLRYHAndroid");
		Credentials.getInstance().deleteCredential("com.QL.QLRYHAndroid");
		Intent i = new Intent().putExtra("url", START + user.get("token")).putExtra("title", "开户");
		page = Robolectric.buildActivity(KaihuWebViewActivity.class, i).setup().get();
		web = (WebView) page.findViewById(R.id.info_webview);
		// no certificate yet: the page is loaded with ca=0
		waitFor(() -> (START + user.get("token") + "&ca=0").equals(lastUrl(web)));
	}

	@Test
	public void certificateIsIssuedThenTheAgreementIsSignedAndChecked() throws Exception {
		open();
		// Asking for the certificate ends with the page moving to the CA finish page. The issued
		// certificate's cn and sn, joined with "_", form the alias in the store.
		callBridge(web, "downloadca");
		waitFor(() -> lastUrl(web).startsWith("https://reg.securities.example/open/android/m_ca_finish.aspx"));
		Map<String, String> cert = StubServer.find("certs", "userId", user.get("userId"));
		assertTrue(Credentials.getInstance().checkPKSContainsAlias(cert.get("cn") + "_" + cert.get("sn")));

		// Sending a bank code both signs and checks the agreement. The page is told "true", and
		// the server sees bankid 0102 and a CheckSign call.
		callBridge(web, "sendBankCode", "0102");
		waitFor(() -> "javascript:signReturn(\"true\")".equals(lastUrl(web)));
		assertEquals("0102", received("open/ajaxhandler.ashx").param("bankid"));
		assertNotNull(received("CheckSign.aspx"));

		// a signature over other text is refused, and the stored certificate is dropped
		final String[] result = new String[1];
		// CaManager is called directly, with a listener that keeps only onFinish's answer in a
		// one-slot array that the lambda below can read.
		new CaManager(page, new DownloadListener() {
			public void onFinish(String r) { result[0] = r; }
			public void isInstallCa(String i, String e) { }
			public void downloadFinish() { }
		}).checkSignature("b3XdHMBqzYB6gJ==", Credentials.getInstance().sign("c2lnbmVk"));
		waitFor(() -> result[0] != null);
		assertEquals("false", result[0]);
	}

	@Test
	public void dialogAndDatePickerAnswerThePage() throws Exception {
		open();
		// A type 1 dialog's positive button answers the page with setMessageHandler().
		callBridge(web, "showDialog", "{\"type\":\"1\",\"message\":\"请核对\",\"status\":\"check\"}");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "javascript:setMessageHandler()".equals(lastUrl(web)));

		callBridge(web, "showDatePicker", "birthday");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May, and the page receives "1990-5-6"
		// without zero padding.
		picker.updateDate(1990, 4, 6);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "javascript:setDate(\"birthday\",\"1990-5-6\")".equals(lastUrl(web)));
	}

	@Test
	public void branchAndAgentPickedGoBackToThePage() throws Exception {
		open();
		// getAgent opens the branch search with selectAgent set. The branch and agent the search
		// would leave on the application are written before its result comes back.
		callBridge(web, "getAgent");
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchSalesdepartmentActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("selectAgent", false));
		app.yingyebu = new Yingyebu();
		app.yingyebu.yingyebuName = "北京中关村营业部";
		app.yingyebu.yingyebuId = "101|BJ01";
		app.agent = new Agent();
		app.agent.name = "王一";
		app.agent.mobile = "13800000001";
		// Result code 2 marks an agent pick: the page gets the agent's name and mobile joined by
		// "|".
		shadowOf(page).receiveResult(pick, 2, null);
		assertEquals("javascript:setAgent(\"王一|13800000001\")", lastUrl(web));

		callBridge(web, "getSalesdepartment");
		pick = shadowOf(page).getNextStartedActivity();
		app.yingyebu = new Yingyebu();
		app.yingyebu.yingyebuName = "北京中关村营业部";
		app.yingyebu.yingyebuId = "101|BJ01";
		// Result code 1 marks a branch pick: the page gets a JSON object with the branch name and
		// its id as value.
		shadowOf(page).receiveResult(pick, 1, null);
		assertEquals("javascript:setBranch({\"name\":\"北京中关村营业部\",\"value\":\"101|BJ01\"})", lastUrl(web));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app
	public void frontPhotoIsUploadedAndItsUrlReachesThePage() throws Exception {
		open();
		callBridge(web, "cardFront");
		Intent take = shadowOf(page).getNextStartedActivity();
		assertEquals(RectPhoto.class.getName(), take.getComponent().getClassName());
		assertEquals(2, take.getIntExtra("pictype", 0));
		new File(app.getPicDir()).mkdirs(); // made by the network test before the opening pages
		File photo = new File(app.getPicDir(), "2.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A 64×40 JPEG is written where RectPhoto would leave the front card shot.
		Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// 333 and a picpath extra are what RectPhoto returns, and they start the upload.
		shadowOf(page).receiveResult(take, 333, new Intent().putExtra("picpath", photo.getPath()));
		waitFor(() -> lastUrl(web).startsWith("javascript:cardFrontSuccess("));
		// The upload is sent with filetype pic_1, and the page is handed the picture address
		// ending in id=1 and the user's token.
		assertTrue(lastUrl(web).endsWith("pic.ashx?id=1&ryhclienttoken=" + user.get("token") + "\")"));
		assertEquals("pic_1", received("red5/2014/ajaxhandler.ashx").param("filetype"));
	}
}
