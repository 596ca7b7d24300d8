/*
 * Robolectric tests for the image work the engine asks for. cropImage is given a source and a
 * size: 1 is the album and 2 the camera. The picked or shot image goes to the system crop action.
 * cropRequest plays that app by writing a PNG to the requested output. The result is sent to the
 * engine as nativeCropImageCallback(code, file). The code is 1 on success, -3 when the pick gives
 * nothing, -2 when the crop wrote no file, and -1 when external storage is not mounted.
 * takeScreenshot clears the old file and flags the renderer.
 */
package com.garneto.axonlib.jni;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.image.AxonImageCropper;
import com.garneto.axonlib.opengl.AxonRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crop from album and camera, and the screenshot, as the engine asks for them. */
@RunWith(RobolectricTestRunner.class)
public class AxonImageHelperTest {
	/**
	 * The prefix of the crop callback. Every crop, successful or failed, answers with the same
	 * file name and a different code.
	 */
	private static final String CROPPED = "AxonImageHelper.nativeCropImageCallback(";
	private ActivityController<AxonBaseActivity> controller;
	private AxonBaseActivity activity;

	@Before
	public void setUp() {
		TestSupport.server();
		// Storage must be mounted, because with it unmounted cropImage answers -1 at once and
		// starts nothing, as cropFailures shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = TestSupport.startGame();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** The system crop app answers: it writes its PNG where it was asked to. */
	private ShadowActivity.IntentForResult cropRequest(int width, int height) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(AxonImageCropper.REQUEST_CODE_CROP, crop.requestCode);
		// The crop intent names its output as a file Uri in EXTRA_OUTPUT, and the PNG is written
		// at that path.
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The parent folder may not exist yet, and FileOutputStream would fail without it.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// A new ARGB_8888 bitmap is all transparent pixels. Its size is what the tests choose,
			// so the helper's resizing can be seen.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		return crop;
	}

	@Test
	public void cropFromAlbumAndCamera() throws Exception {
		// Removing the last result makes sure the decode below reads the file this run produced.
		new File(activity.getFilesDir(), "axon_cropped_image.png").delete();
		// Source 1 is the album, so an ACTION_PICK is started. The size 120 is passed to the crop
		// app as outputX.
		AxonImageHelper.cropImage(1, 120);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		int mark = TestSupport.engineCalls().size();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// The crop app writes 300 by 200 pixels, yet the file handed to the engine decodes as 120
		// by 120. So the helper brings the crop result to the requested size.
		ShadowActivity.IntentForResult crop = cropRequest(300, 200);
		assertEquals(photo, crop.intent.getData());
		assertEquals(120, crop.intent.getIntExtra("outputX", 0));
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// Code 1 means success, and the file name is relative to the app's files folder, as the
		// decode path shows.
		assertEquals(CROPPED + "1, axon_cropped_image.png)", TestSupport.awaitEngineCall(mark, CROPPED));
		Bitmap cropped = BitmapFactory.decodeFile(AxonUtils.concatFilePath(activity, "axon_cropped_image.png"));
		assertEquals(120, cropped.getWidth());
		assertEquals(120, cropped.getHeight());

		// The camera writes into a new media store entry, which is then cropped.
		AxonImageHelper.cropImage(2, 64);
		// Source 2 is the camera, so ACTION_IMAGE_CAPTURE is started with an output Uri for a new
		// media store entry.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		mark = TestSupport.engineCalls().size();
		// The camera result carries no data. The image to crop is taken from the output Uri set in
		// the request, which the crop intent then uses as its data.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop = cropRequest(64, 64);
		assertEquals(shot, crop.intent.getData());
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals(CROPPED + "1, axon_cropped_image.png)", TestSupport.awaitEngineCall(mark, CROPPED));
	}

	/** Cancelled steps, a crop that wrote nothing, an album that gave no data, no storage. */
	@Test
	public void cropFailures() throws Exception {
		AxonImageHelper.cropImage(1, 100);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		int mark = TestSupport.engineCalls().size();
		// A cancelled pick answers -3.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(CROPPED + "-3, axon_cropped_image.png)", TestSupport.awaitEngineCall(mark, CROPPED));

		mark = TestSupport.engineCalls().size();
		// RESULT_OK with no data also answers -3. The same pick intent is reused to deliver each
		// result.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
		assertEquals(CROPPED + "-3, axon_cropped_image.png)", TestSupport.awaitEngineCall(mark, CROPPED));

		// A valid pick goes on to the crop request. Deleting the file written there leaves the
		// crop with no output, which answers -2.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		ShadowActivity.IntentForResult crop = cropRequest(10, 10);
		new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		mark = TestSupport.engineCalls().size();
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals(CROPPED + "-2, axon_cropped_image.png)", TestSupport.awaitEngineCall(mark, CROPPED));

		// With storage unmounted the answer is -1 straight away, and no activity is started for a
		// result.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		mark = TestSupport.engineCalls().size();
		AxonImageHelper.cropImage(1, 100);
		assertEquals(CROPPED + "-1, axon_cropped_image.png)", TestSupport.awaitEngineCall(mark, CROPPED));
		assertTrue(shadowOf(activity).getNextStartedActivityForResult() == null);
	}

	/** The request clears the last shot and flags the renderer (its RGB_565 read-back needs native graphics: not run). */
	@Test
	public void screenshotRequest() throws Exception {
		File old = new File(AxonUtils.concatFilePath(activity, "axon_screenshot_image.png"));
		// The old screenshot must exist beforehand, so the test can show that takeScreenshot
		// deletes it.
		assertTrue(old.createNewFile() || old.exists());
		// The request deletes the last screenshot, sets the renderer's isScreenshot flag and
		// stores 640 and 360 in the renderer's static width and height.
		AxonImageHelper.takeScreenshot(640, 360);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(old.exists());
		assertTrue(activity.mAxonSurfaceView.mRenderer.isScreenshot);
		assertEquals(640, AxonRenderer.sScreenshotWidth);
		assertEquals(360, AxonRenderer.sScreenshotHeight);
		// The flag is reset so that the renderer never tries the read-back in this environment.
		activity.mAxonSurfaceView.mRenderer.isScreenshot = false;

		// Unmounted storage makes the screenshot answer -1 with its file name, just as the crop
		// does.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		int mark = TestSupport.engineCalls().size();
		AxonImageHelper.takeScreenshot(640, 360);
		assertEquals("AxonImageHelper.nativeScreenshotCallback(-1, axon_screenshot_image.png)",
				TestSupport.awaitEngineCall(mark, "AxonImageHelper.nativeScreenshotCallback("));
	}
}
