/*
 * Exercises the share helper against packages installed in the shadow package manager. It checks
 * the intent that is started and the result the helper sends back, whose first argument repeats
 * the platform name. install adds a package and, when an activity name is given, registers that
 * activity for plain-text ACTION_SEND so a share can resolve to it. share takes a mark, calls
 * shareWith and waits for the result callback. Text shares go to the app's package, image shares
 * go to a named component with the file as a stream, and a bare message to the handler reports an
 * error.
 */
package com.garneto.axonlib.jni;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.garneto.axonlib.base.AxonBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The engine shares text, links and images to the chat apps. */
@RunWith(RobolectricTestRunner.class)
public class AxonShareHelperTest {
	/**
	 * Prefix of the share result callback.
	 */
	private static final String RESULT = "AxonShareHelper.nativeSharedResultCallback(";
	private ActivityController<AxonBaseActivity> controller;
	private AxonBaseActivity activity;
	private ShadowPackageManager packages;

	@Before
	public void setUp() {
		TestSupport.server();
		controller = TestSupport.startGame();
		activity = controller.get();
		packages = shadowOf(activity.getPackageManager());
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/**
	 * With a null shareActivity the package has no activity that takes a share, and a text share
	 * to it then reports error.
	 */
	private void install(String packageName, String shareActivity) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packages.installPackage(info);
		if (shareActivity != null) {
			ComponentName component = new ComponentName(packageName, shareActivity);
			packages.addActivityIfNotPresent(component);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("text/plain");
			packages.addIntentFilterForActivity(component, filter);
		}
	}

	/**
	 * Arguments are passed to shareWith unchanged: type, platform, title, text, image path and
	 * url. Returns the first result callback after the mark.
	 */
	private static String share(int type, String platform, String title, String text, String image, String url) {
		int mark = TestSupport.engineCalls().size();
		AxonShareHelper.shareWith(type, platform, title, text, image, url);
		return TestSupport.awaitEngineCall(mark, RESULT);
	}

	@Test
	public void shareTextAndLinkToQQ() throws Exception {
		install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.ShareActivity");
		// Type 1 sends only the text, and the title does not appear in EXTRA_TEXT.
		assertEquals(RESULT + "QQ, complete)", share(1, "QQ", "Guild", "Join my guild", "", ""));
		Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		assertEquals("Join my guild", sent.getStringExtra(Intent.EXTRA_TEXT));

		// Type 3 joins the text and the url with one space.
		assertEquals(RESULT + "QQ, complete)", share(3, "QQ", "Event", "Play now", "", "http://www.garvitia.example/e"));
		sent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("Play now http://www.garvitia.example/e", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void missingAppsChatImagesAndErrors() throws Exception {
		// With nothing installed, each platform reports the not-installed result and no activity
		// starts.
		assertEquals(RESULT + "QQ, app未安装)", share(1, "QQ", "t", "x", "", ""));
		assertEquals(RESULT + "Facebook, app未安装)", share(1, "Facebook", "t", "x", "", ""));
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

		// Images go straight to the chat app's own screen.
		install("com.tencent.mm", null);
		// The file itself is never written, so only its path reaches the intent, as a file Uri.
		String image = new File(activity.getFilesDir(), "axon_screenshot_image.png").getPath();
		assertEquals(RESULT + "WechatMoments, complete)", share(2, "WechatMoments", "t", "x", image, ""));
		Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), sent.getComponent());
		assertEquals(Uri.fromFile(new File(image)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// A different platform name for the same installed package reports error for the image
		// share.
		assertEquals(RESULT + "WechatFavorite, error)", share(2, "WechatFavorite", "t", "x", image, ""));
		// Installed, but nothing there takes the share.
		assertEquals(RESULT + "Wechat, error)", share(1, "Wechat", "t", "x", "", ""));

		// A message with no data, sent straight to the share handler, reports error as both
		// platform and status.
		AxonShareHelper.sHandler.sendMessage(AxonShareHelper.sHandler.obtainMessage());
		int mark = TestSupport.engineCalls().size();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RESULT + "error, error)", TestSupport.awaitEngineCall(mark, RESULT));
	}
}
