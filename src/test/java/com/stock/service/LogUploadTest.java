/*
 * Writes a .log file into the app-info directory and runs the splash page. The test then picks
 * AppInfoService's start from the services started, runs it, and waits until the file is gone.
 * Finally it checks that the posted request carried the file's bytes as "attach".
 */
package com.stock.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import android.content.Intent;

import com.stock.activity.SplashPage;
import com.syvania.ChatTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A waiting .log file: the splash page starts the upload service, which posts it and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest extends ChatTesting {

	@Test
	public void waitingLogIsPostedAndDeleted() throws Exception {
		File dir = new File(app.getAppInfoDir());
		dir.mkdirs();
		File log = new File(dir, "20140301.log");
		FileOutputStream out = new FileOutputStream(log);
		out.write("open 3 times".getBytes(StandardCharsets.UTF_8));
		out.close();

		SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
		Intent service = shadowOf(app).getNextStartedService();
		// Each call pops one started intent, skipping the other services the splash page started.
		// If none matches, service ends as null and the next line throws.
		while (service != null && !AppInfoService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService();
		}
		assertEquals("app_info_action", service.getAction());
		// Robolectric does not run started services on its own, so the service is built from the
		// captured intent and given startCommand with flags 0 and startId 1.
		Robolectric.buildService(AppInfoService.class, service).create().startCommand(0, 1);

		// Deletion marks the end of the upload. Then the request for pvlog.aspx must hold the
		// original text.
		waitFor(() -> !log.exists());
		StubServer.Request posted = received("/ryhsso/pvlog.aspx");
		assertEquals("open 3 times", new String(posted.files.get("attach"), StandardCharsets.UTF_8));
	}
}
