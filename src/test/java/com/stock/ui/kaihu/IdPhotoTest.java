/*
 * Covers the two photo screens of account opening. RectPhoto is driven through its surface and
 * camera callbacks until it returns the card shot as a file. SelectPicPopupWindow is driven
 * through the camera and gallery results it receives. The pictype extra decides the file name
 * under the picture directory, and each screen ends with its own result code.
 */
package com.stock.ui.kaihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;

import com.QL.QLRYHAndroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The ID photos: the card shot in the frame (camera) and the face photo (camera or gallery). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IdPhotoTest extends KaihuTesting {

	@Test
	public void cardFrontIsShotCroppedAndReturned() throws Exception {
		// The result file is written into the picture directory, so that directory has to exist
		// first.
		new File(app.getPicDir()).mkdirs();
		// pictype 2 makes the page save as 2.jpg; the face photo below uses 4 and 4.jpg.
		Intent i = new Intent().putExtra("pictype", 2);
		RectPhoto page = Robolectric.buildActivity(RectPhoto.class, i).setup().get();
		SurfaceView preview = (SurfaceView) page.findViewById(R.id.previewSV);
		// The surface callbacks are called by hand with a 1080×1920 size so the page sets up its
		// camera and preview as it would when the surface appears.
		page.surfaceCreated(preview.getHolder());
		page.surfaceChanged(preview.getHolder(), 0, 1080, 1920);
		// a first sharp focus asks once more 3 s later, without holding the screen until then
		Camera camera = ReflectionHelpers.getField(page, "camera");
		// The callback has to return within 2 s, which shows the 3 s refocus is posted rather than
		// waited for on this thread.
		long start = System.currentTimeMillis();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertTrue(System.currentTimeMillis() - start < 2000);
		// Advancing the main looper's clock by 3 s runs the posted refocus, which the next check
		// sees as a new autofocus request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		page.findViewById(R.id.photoImgBtn).performClick();
		// A card shot ends with result code 333, and the saved JPEG's path is in "picpath".
		assertEquals(333, shadowOf(page).getResultCode());
		String path = shadowOf(page).getResultIntent().getStringExtra("picpath");
		assertEquals(new File(app.getPicDir(), "2.jpg").getPath(), path);
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void facePhotoComesFromTheCameraOrTheGallery() throws Exception {
		new File(app.getPicDir()).mkdirs();
		Intent i = new Intent().putExtra("pictype", 4);
		SelectPicPopupWindow page = Robolectric.buildActivity(SelectPicPopupWindow.class, i).setup().get();
		page.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(page).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data, so the page has to answer with the path it chose for
		// 4.jpg itself.
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(335, shadowOf(page).getResultCode());
		assertEquals(new File(app.getPicDir(), "4.jpg").getPath(), shadowOf(page).getResultIntent().getStringExtra("picpath"));

		page = Robolectric.buildActivity(SelectPicPopupWindow.class, i).setup().get();
		page.findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(page).getNextStartedActivity();
		// A gallery pick comes back as a content Uri, which the page passes straight on as the
		// result data rather than as a file path.
		shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(335, shadowOf(page).getResultCode());
		assertEquals("content://media/external/images/media/7", shadowOf(page).getResultIntent().getDataString());
	}
}
