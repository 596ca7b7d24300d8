/*
 * Checks how the SDK opens its web pages from the game. openCS, openEULAv2 and openEvent each
 * start an activity whose web view loads the page, while openEula loads the page into a web view
 * on the host itself and closes it on back. It also checks that a page's WebViewClient sends
 * store, phone and marked links out to other activities, and that the file chooser answers the
 * page's callback. That answer comes through the host's onActivityResult or through
 * OpenCSActivity's own result.
 */
package com.garvitia.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garvitia.android.manager.net.RequestFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import testsupport.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's web pages, their external links and the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class GarvitiaWebPagesTest {
	private ActivityController<AxonBaseActivity> game;
	private Activity host;
	private ShadowApplication app;
	private String gameId;

	@Before
	public void setUp() {
		game = TestSupport.freshGame();
		host = game.get();
		app = shadowOf((Application) RuntimeEnvironment.getApplication());
		// The game id is appended to each base page URL in the checks below.
		gameId = host.getString(R.string.game_id);
	}

	@After
	public void tearDown() {
		game.pause().stop().destroy();
	}

	/** Starts the activity the SDK call asked for and returns the URL its web view loaded. */
	private Activity openStarted() {
		// Consumes the next recorded start, so each SDK call is paired in order with one call
		// here.
		Intent intent = app.getNextStartedActivity();
		try {
			// Robolectric only records the start, so the class is loaded by name and built with
			// the same intent to run its setup.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// An unknown activity class fails the test.
			throw new AssertionError(e);
		}
	}

	private static String loaded(Activity activity) {
		// Reads the URL last loaded into the view with id web_view.
		return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	@Test
	public void sdkCallsOpenTheirPagesWithTheGameId() {
		Garvitia.openCS(host);
		assertEquals(RequestFactory.CUSTOMER_SERVICE_URL + gameId, loaded(openStarted()));

		// openEULAv2 loads exactly the URL it is given, with no game id added.
		Garvitia.openEULAv2(host, "http://www.garvitia.example/terms-v2");
		assertEquals("http://www.garvitia.example/terms-v2", loaded(openStarted()));

		Garvitia.openEvent(host);
		assertEquals(RequestFactory.EVENT_URL + gameId, loaded(openStarted()));

		Garvitia.getInstance(host).openEula(host);
		// openEula starts no activity; the page loads in a web view added to the host.
		assertEquals(RequestFactory.EULA_URL + gameId, loaded(host));
		// Back closes the page and leaves the screen.
		assertTrue(Garvitia.getInstance(host).onBackPressed());
		assertNull(host.findViewById(R.id.web_view));
	}

	@Test
	public void externalLinksLeaveTheWebViewOthersStay() {
		Activity page = Robolectric.buildActivity(com.garvitia.android.activity.OpenCSActivity.class,
				new Intent().putExtra("myurl", "CS_Url_default")).setup().get();
		WebView web = page.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		ShadowActivity shadow = shadowOf(page);

		// True means the client sent the link elsewhere: a market link becomes a started activity
		// with that URI as data.
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
		assertEquals(Uri.parse("market://details?id=com.example.game"), shadow.getNextStartedActivity().getData());
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:0211234567"));
		assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
		// A link marked target=external goes out as a view intent with the marker stripped from
		// the URL.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://news.example/item?target=external"));
		assertEquals("marker dropped before handing off", "http://news.example/item",
				shadow.getNextStartedActivity().getDataString());

		// Other http links return false and stay in the web view, starting nothing.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://www.garvitia.example/cs/faq"));
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void fileChooserAnswersThePageThroughTheHostsResult() {
		Garvitia g = Garvitia.getInstance(host);
		g.openEula(host);
		WebView web = host.findViewById(R.id.web_view);
		Uri[][] answer = new Uri[1][];
		boolean[] answered = new boolean[1];
		ValueCallback<Uri[]> callback = value -> { answer[0] = value; answered[0] = true; };

		// Returning true means the page gets its answer later; the chooser is started for result
		// on the host.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
		ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/1");
		// The host passes the result to the SDK's onActivityResult, which gives the picked URI to
		// the page's callback as a one-item array.
		g.onActivityResult(host, chooser.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[] { picked }, answer[0]);

		// A cancelled chooser still answers, with nothing, so the page can ask again.
		answered[0] = false;
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
		g.onActivityResult(host, shadowOf(host).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(answered[0]);
		assertNull(answer[0]);
	}

	/** A file picked for the customer service page comes back through OpenCSActivity's result. */
	@Test
	public void fileChooserOnTheCustomerServicePageGetsThePickedFile() {
		Garvitia.openCS(host);
		Activity page = openStarted();
		WebView web = page.findViewById(R.id.web_view);
		Uri[][] answer = new Uri[1][];
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> answer[0] = value, null));

		Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picked = Uri.parse("content://media/external/images/2");
		// The answer goes to the page activity itself, not through Garvitia.
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[] { picked }, answer[0]);
	}
}
