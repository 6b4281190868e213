/*
 * Tests the whole upgrade path. The stub advertises version code 2 ("2.0"). Home's update check
 * fills app.appUpdate, and About's isNew button plus the dialog's confirm start AppUpgradeService.
 * The test runs that service, waits for it to stop itself, and checks the downloaded file, the
 * notification and the install intent.
 */
package com.stock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.TabHomeActivity;
import com.stock.ui.accountset.AboutUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** A newer version on the server: home finds it, About starts the download, the package lands in the update directory. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	private final QLRYHAndroidApp app = (QLRYHAndroidApp) RuntimeEnvironment.getApplication();

	@Before
	public void newerVersionOnTheServer() {
		StubServer.start();
		StubServer.reset();
		// Set before any activity starts, so the first update check already sees version 2.
		StubServer.props("version").setProperty("VersionCode", "2");
		StubServer.props("version").setProperty("Version", "2.0");
		// Reports external storage as mounted for the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Runs up to 200 rounds of 50 ms real sleep plus 100 ms of looper time. It returns silently if
	 * done never holds, so the asserts after each call catch a timeout.
	 */
	private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void aboutUpgradeDownloadsThePackageAndOffersToInstallIt() throws Exception {
		Robolectric.buildActivity(TabHomeActivity.class).setup();
		idleUntil(() -> app.appUpdate != null);
		assertEquals(2, app.appUpdate.getVersionCode());

		// the device takes the package as signed like the installed app
		PackageManager pm = app.getPackageManager();
		// The installed package and the archive at the expected 2.apk path get the same signature,
		// so the downloaded package counts as signed like the installed app.
		Signature[] signed = { new Signature("0102") };
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
		File apk = new File(app.getUpdateDir(), "2.apk");
		PackageInfo archive = new PackageInfo();
		archive.signatures = signed;
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);

		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.isNew).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The next started service is the one the confirm button launched, and it is run by hand.
		Intent start = shadowOf(app).getNextStartedService();
		AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class, start).create()
				.startCommand(0, 1).get();
		idleUntil(() -> shadowOf(service).isStoppedBySelf());

		assertTrue(shadowOf(service).isStoppedBySelf());
		// The file size must equal the stub's package byte count.
		assertEquals(StubServer.file("QLRYHAndroid.apk").length, apk.length());
		// The notification with id 0 carries the finished-download text.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals("下载完成,点击安装。", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The install intent carries the APK MIME type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
