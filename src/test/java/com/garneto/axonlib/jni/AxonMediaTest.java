/*
 * Drives the engine's video and web page entry points and checks both the views they change and
 * the callbacks sent back to the engine. Each test starts a fresh game activity and clears the
 * video helper's singleton so it is built again. play and openWebView make a request and then
 * drain the main looper, because the results only appear after that. events reduces the recorded
 * engine calls after a mark to the argument text of the video callbacks. tearDown stops any video
 * and drains the looper before the activity is destroyed, so no posted work outlives it.
 */
package com.garneto.axonlib.jni;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.video.AxonVideoView;
import com.garneto.axonlib.webview.AxonWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video and web view, as the engine asks for them. */
@RunWith(RobolectricTestRunner.class)
public class AxonMediaTest {
	/**
	 * Prefix of every recorded video callback line. events strips it and the closing parenthesis,
	 * keeping only the argument.
	 */
	private static final String VIDEO = "AxonVideoViewHelper.nativeVideoCallback(";
	private ActivityController<AxonBaseActivity> controller;
	private AxonBaseActivity activity;

	@Before
	public void setUp() {
		TestSupport.server();
		// A new process: the video helper is made once, in the first game frame.
		AxonVideoViewHelper.sInstance = null;
		controller = TestSupport.startGame();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Stop playback first, then drain whatever the stop posted, while the activity still
		// exists.
		AxonVideoViewHelper.stopVideo();
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clears sCanPerformSkip first, so a later check sees only what this playback set. Returns the
	 * helper's current video view, which is null when nothing started, as with an empty path.
	 */
	private AxonVideoView play(String path) {
		AxonVideoViewHelper.sCanPerformSkip = false;
		AxonSystemHelper.playVideo(path);
		idle();
		return AxonVideoViewHelper.sInstance.mVideoView;
	}

	/**
	 * Example: a line made of VIDEO followed by completed) yields "completed". Lines from other
	 * callbacks are dropped, and the recorded order is kept.
	 */
	private static List<String> events(int mark) {
		List<String> events = new ArrayList<>();
		for (String line : TestSupport.engineCallsSince(mark)) if (line.startsWith(VIDEO)) events.add(line.substring(VIDEO.length(), line.length() - 1));
		return events;
	}

	@Test
	public void playVideoToTheEnd() {
		// Engine calls before this index came from setup, so only callbacks from this playback are
		// compared.
		int mark = TestSupport.engineCalls().size();
		AxonVideoView video = play("/sdcard/intro.mp4");
		assertEquals(View.INVISIBLE, activity.mAxonSurfaceView.getVisibility());
		// The video's holder and the game surface share one parent layout, so the video is stacked
		// over the game rather than put in its place.
		assertSame(activity.mAxonSurfaceView.getParent(), ((View) video.getParent()).getParent());
		ShadowVideoView shadow = shadowOf(video);
		assertEquals("/sdcard/intro.mp4", shadow.getVideoPath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// The skip button is offered after two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(AxonVideoViewHelper.sCanPerformSkip);

		// The shadow plays no media, so the completion listener is called by hand with a null
		// player.
		shadow.getOnCompletionListener().onCompletion(null);
		idle();
		assertEquals(Arrays.asList("playing", "completed"), events(mark));
		assertEquals(View.VISIBLE, activity.mAxonSurfaceView.getVisibility());
		// After completion the helper drops its reference, but the detached view itself is only
		// made invisible.
		assertNull(AxonVideoViewHelper.sInstance.mVideoView);
		assertEquals(View.INVISIBLE, video.getVisibility());
		// The video's holder stays over the game: it must not cover it.
		assertNull(((View) video.getParent()).getBackground());
	}

	@Test
	public void stopEmptyPathAndBackground() {
		ViewGroup layout = (ViewGroup) activity.mAxonSurfaceView.getParent();
		// Child count of the game's layout before any video. It is compared at the end to show
		// that every holder added for playback was removed.
		int views = layout.getChildCount();
		int mark = TestSupport.engineCalls().size();
		AxonVideoView video = play("/sdcard/intro.mp4");
		AxonSystemHelper.stopVideo();
		idle();
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
		assertEquals(View.VISIBLE, activity.mAxonSurfaceView.getVisibility());
		assertEquals(Arrays.asList("playing", "stopped"), events(mark));

		mark = TestSupport.engineCalls().size();
		// An empty path starts nothing: play returns null and the game surface stays visible.
		assertNull(play(""));
		assertEquals(View.VISIBLE, activity.mAxonSurfaceView.getVisibility());

		// Sent to the background the video is suspended; back in front it is dropped.
		video = play("/sdcard/intro.mp4");
		// Pausing reports "suspended". Resuming then reports "stopped" and shows the game again
		// instead of continuing the video.
		controller.pause();
		idle();
		assertTrue(video.isSuspended());
		controller.resume();
		idle();
		assertEquals(Arrays.asList("playing", "suspended", "stopped"), events(mark));
		assertEquals(View.VISIBLE, activity.mAxonSurfaceView.getVisibility());
		assertNull(AxonVideoViewHelper.sInstance.mVideoView);
		// Stopped or sent away within two seconds: no skip button comes later, and no video holder stays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// play reset this flag to false, so true here would mean a delayed skip offer survived the
		// stop.
		assertFalse(AxonVideoViewHelper.sCanPerformSkip);
		assertEquals(views, layout.getChildCount());
	}

	/**
	 * Returns null when showWebView started no activity, as happens with an empty URL. Otherwise
	 * it builds the started web activity from that same intent so its layout can be inspected.
	 */
	private AxonWebViewActivity openWebView(String url, int buttons) {
		AxonWebViewHelper.showWebView(url, buttons);
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) return null;
		assertEquals(AxonWebViewActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AxonWebViewActivity.class, intent).setup().get();
	}

	@Test
	public void webViewShownAndClosed() {
		AxonWebViewActivity page = openWebView("http://www.garvitia.example/notice", 1);
		// The content's first child is a vertical layout with the button bar first and the WebView
		// second, which the indexes below rely on.
		LinearLayout root = (LinearLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup bar = (ViewGroup) root.getChildAt(0);
		assertEquals("Back", ((Button) bar.getChildAt(0)).getText().toString());
		WebView web = (WebView) root.getChildAt(1);
		assertEquals("http://www.garvitia.example/notice", shadowOf(web).getLastLoadedUrl());
		AxonWebViewHelper.closeWebView();
		idle();
		// closeWebView finishes the page from the helper's side, with no click.
		assertTrue(page.isFinishing());

		// Without buttons only the page; its Close button otherwise; no URL, no page.
		page = openWebView("http://www.garvitia.example/cs", 0);
		root = (LinearLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// With 0 buttons the layout holds only the WebView and no bar.
		assertEquals(1, root.getChildCount());
		page = openWebView("http://www.garvitia.example/cs", 2);
		root = (LinearLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
		assertTrue(page.isFinishing());
		assertNull(openWebView("", 1));
		// Closing the pages leaves the game activity running.
		assertFalse(activity.isFinishing());
	}
}
