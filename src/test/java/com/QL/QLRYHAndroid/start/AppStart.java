package com.QL.QLRYHAndroid.start;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Properties;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;
import tztquote.QuoteServer;

/**
 * The start: runs the app under Robolectric as a phone would. It starts the stand-in servers (HTTP, and
 * the embedded client's quote server on its settings asset's port),
 * launches the manifest's MAIN/LAUNCHER activity, lets the main looper run so the app goes where
 * its code sends it, and for each screen reached prints the activity's class and writes a PNG of
 * it under target/screens/. The app is started twice: a first start and a second start.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	private static final int MAX_SCREENS = 10;
	private static final long WAIT_MS = 5000;

	private final File screens = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		try {
			StubServer.start();
		} catch (RuntimeException e) {
			System.out.println("stand-in servers not started: " + e);
		}
		try (FileInputStream ini = new FileInputStream("src/main/assets/TZTSystermSetting.ini")) {
			Properties asset = new Properties();
			asset.load(ini);
			QuoteServer.start(Integer.parseInt(asset.getProperty("tztHqPort", "8001").trim()));
		} catch (IOException e) {
			System.out.println("quote stand-in not started: " + e);
		}
		// the phone's SD card, where the app keeps its directories
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screens.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app, info.activityInfo.name);
		for (int run = 1; run <= 2; run++) {
			System.out.println("== start " + run);
			follow(app, new Intent(launcher));
		}
	}

	/** Shows the screen the intent names, then each screen the app goes to by itself. */
	private void follow(Application app, Intent intent) throws Exception {
		for (int n = 0; intent != null && n < MAX_SCREENS; n++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			intent = null;
			if (activity instanceof TabActivity)
				showTab((TabActivity) activity);
			for (long t = 0; t < WAIT_MS && intent == null; t += 100) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				intent = shadowOf(app).getNextStartedActivity();
				while (intent != null && intent.getComponent() == null)
					intent = shadowOf(app).getNextStartedActivity();
			}
			System.out.println(activity.getClass().getName() + " -> " + shoot(activity));
		}
	}

	/** A tab's screen is an activity of its own, shown in the tab's content. */
	private void showTab(TabActivity host) throws Exception {
		Intent tab = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Activity child = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName())
				.asSubclass(Activity.class), tab).setup().get();
		shadowOf(host).setCurrentActivity(child);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println(child.getClass().getName() + " (tab) -> " + shoot(child));
	}

	private String shoot(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file.getPath();
	}

}
