/*
 * Opens client screens from ActivityLauncher.createIntent function numbers and checks them. 3436
 * is the settings screen, whose colour swatch opens ColorDialogRGBText; the chosen colour must
 * survive a new start. 3433 is the about screen, 3437 the service phone, 3595 the log, and message
 * 1507 opens the risk page in a web view. setUp grants READ_PHONE_STATE and loads AppConfig before
 * each test.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.DataFile;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.TztSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The embedded client's settings, about, service phone, log and page screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AppConfig.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void testColourChosenInTheDialogStaysAfterANewStart() throws Exception {
		// The settings file's bytes are kept first and written back in finally, so the test leaves
		// the file as it found it; a file that did not exist is written back empty.
		File ini = new File(DataFile.dirOf(DataFile.SYSTERMSETTING_FILE), DataFile.fileNameOf(DataFile.SYSTERMSETTING_FILE));
		byte[] saved = ini.exists() ? Files.readAllBytes(ini.toPath()) : new byte[0];
		try {
			ActivityController<tztActivityServiceSZ> screen = Robolectric.buildActivity(tztActivityServiceSZ.class, ActivityLauncher.createIntent(3436, "")).setup();
			screen.get().findViewById(R.id.tztShZhText).performClick();
			Intent pick = shadowOf(screen.get()).getNextStartedActivity();
			assertEquals("上涨", pick.getStringExtra("title")); // the swatch's label
			// The settings screen is paused while the dialog is shown, as when the dialog covers
			// it.
			screen.pause();
			ColorDialogRGBText dialog = Robolectric.buildActivity(ColorDialogRGBText.class, pick).setup().get();
			((SeekBar) dialog.findViewById(R.id.tztseekbar_r)).setProgress(12);
			((SeekBar) dialog.findViewById(R.id.tztseekbar_g)).setProgress(34);
			((SeekBar) dialog.findViewById(R.id.tztseekbar_b)).setProgress(56);
			// The confirm button hands the colour back to the settings screen.
			dialog.findViewById(R.id.tzt_seekbarclick).performClick();
			// back on the settings screen, then leaving it saves the settings file
			screen.resume().pause();

			// Fresh TztSettings drop the colour held in memory, so the new screen can only get 12,
			// 34, 56 from the saved file.
			AppConfig.clientState.styleParams = new TztSettings();
			tztActivityServiceSZ again = Robolectric.buildActivity(tztActivityServiceSZ.class, ActivityLauncher.createIntent(3436, "")).setup().get();
			assertEquals(Color.rgb(12, 34, 56), ((ColorDrawable) again.findViewById(R.id.tztShZhText).getBackground()).getColor());
		} finally {
			Files.write(ini.toPath(), saved);
			// Fresh defaults again, so later tests do not see the chosen colour.
			AppConfig.clientState.styleParams = new TztSettings();
		}
	}

	@Test
	public void testAboutPhoneLogAndPagesShowTheirContent() throws Exception {
		tztActivityAbout about = Robolectric.buildActivity(tztActivityAbout.class, ActivityLauncher.createIntent(3433, "")).setup().get();
		assertEquals("客服热线 95538", ((Button) about.findViewById(R.id.tzt_companyinfo_phone_text)).getText().toString());
		// The about screen shows AppConfig.appVersion as its version text.
		assertEquals(AppConfig.appVersion, ((TextView) about.findViewById(R.id.tzt_CompanyInfo_NameNum)).getText().toString());

		tztActivityServerPart phone = Robolectric.buildActivity(tztActivityServerPart.class, ActivityLauncher.createIntent(3437, "")).setup().get();
		assertEquals("客服热线 95538", ((Button) phone.findViewById(R.id.tztphonebtn)).getText().toString());
		assertEquals("客服热线", ((TextView) phone.findViewById(R.id.tzt_midletext)).getText().toString());

		// A log line appended here must appear in the log screen's text.
		DataFile.appendLog("info", "行情", "连接成功");
		tztActivityShowLog log = Robolectric.buildActivity(tztActivityShowLog.class, ActivityLauncher.createIntent(3595, "")).setup().get();
		assertTrue(((TextView) log.findViewById(R.id.tzt_ic_text)).getText().toString().contains("连接成功"));

		// the risk page: its asset, shown in the page screen
		MessageDispatcher.postMessage(1507, null, 0);
		// The page screen is started from the log screen, the screen open at that point.
		Intent page = shadowOf(log).getNextStartedActivity();
		tztShowInfoWebView web = Robolectric.buildActivity(tztShowInfoWebView.class, page).setup().get();
		// The web view loads the bundled asset tzt_fxts.html.
		assertEquals("file:///android_asset/tzt_fxts.html", shadowOf((WebView) web.findViewById(R.id.tzt_browser)).getLastLoadedUrl());
	}
}
