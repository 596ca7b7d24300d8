/*
 * Checks that the SDK's tracking calls, the install-referrer broadcast and the handling of an
 * opened push send the expected requests to the recording server. That server keeps each request
 * as a string of method, path and body. awaitRequests polls until enough requests with a given
 * prefix have arrived and returns them in order. The failure test shows that both a server error
 * and a failed connection reach the callback as an empty result.
 */
package com.garvitia.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garvitia.android.others.BoilerplateMain;
import com.garvitia.android.others.WebApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class GarvitiaTrackingTest {
	private PlatformServer server;

	@Before
	public void setUp() {
		server = testsupport.TestSupport.server();
		server.reset();
	}

	private List<String> awaitRequests(String prefix, int count) {
		// Prefix match counts every request to that path whatever its body; the list is filtered
		// again after the wait, so it can hold more than count entries.
		idleUntil(() -> server.requests().stream().filter(r -> r.startsWith(prefix)).count() >= count);
		return server.requests().stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
	}

	@Test
	public void trackingCallsReachTheServer() {
		Activity host = testsupport.TestSupport.host();
		// Between them these calls make three GETs to process.php and one POST with the fixed form
		// body asserted below.
		Garvitia.checkAutoLogin(host);
		Garvitia.getInstance(host).doTimeTracking(host);
		Garvitia.getInstance(host).doUserTracking(host);
		Garvitia.getInstance(host).doClickTracking(host);
		assertEquals(3, awaitRequests("GET /test_mods/rest_api/process.php", 3).size());
		List<String> clicks = awaitRequests("POST /test_mods/rest_api/process.php", 1);
		assertEquals("POST /test_mods/rest_api/process.php name=AName&email=AnEmail", clicks.get(0));
	}

	@Test
	public void trackingFailuresReachTheCallbackWithNoResult() {
		List<String> results = new CopyOnWriteArrayList<>();
		BoilerplateMain call = BoilerplateMain.init();
		// Each result is appended through InterfaceCallbackSdk_; a copy-on-write list can take
		// adds from any thread while the test reads it.
		call.InterfaceCallbackSdk_ = results::add;
		// Only the next request to process.php fails at the server.
		server.failNext("/test_mods/rest_api/process.php");
		WebApi.init().doTimeTracking(call);
		idleUntil(() -> results.size() == 1);
		assertEquals("", results.get(0)); // not the error page
		// The old proxy port is put back in finally so later tests connect normally even if the
		// wait fails.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // no connection: nothing listens there
		try {
			WebApi.init().doUserTracking(call);
			idleUntil(() -> results.size() == 2);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("", results.get(1));
	}

	@Test
	public void installReferrerIsPostedWithDeviceIds() {
		Application app = RuntimeEnvironment.getApplication();
		// The device ids the post must carry: ANDROID_ID written to secure settings, and the
		// telephony id, readable once READ_PHONE_STATE is granted.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads");
		// The first receiver registered for INSTALL_REFERRER is the one whose async state is
		// checked below.
		BroadcastReceiver tracker = shadowOf(app).getReceiversForIntent(referrer).get(0);
		app.sendBroadcast(referrer);
		List<String> posts = awaitRequests("POST /install", 1);
		// The broadcast stays open until the post is answered.
		assertTrue(shadowOf(tracker).wentAsync());
		// The pending result completes only when the receiver finishes it, so waiting on its
		// future shows the broadcast was closed after the post.
		ShadowBroadcastPendingResult pending = Shadow.extract(shadowOf(tracker).getOriginalPendingResult());
		idleUntil(() -> pending.getFuture().isDone());
		// Fields in order: the game id from resources, both device ids, then the referrer extra
		// sent as tracker.
		assertEquals("POST /install g=" + app.getString(R.string.game_id) + "&device_id_android=a1b2c3d4"
				+ "&device_id_telephony=356938035643809&tracker=utm_source=ads", posts.get(0));
	}

	@Test
	public void pushOpenIsLoggedAndItsLinkOpened() {
		Activity host = testsupport.TestSupport.host();
		// logIn gives a last user id, which the push log must include.
		testsupport.TestSupport.logIn(host, "jill");
		Intent push = new Intent().putExtra("im", "ad-42").putExtra("ia", "http://cdn.garvitia.example/p.png")
				.putExtra("url", "www.garvitia.example/promo");
		// Building the game activity with the push extras is what triggers both the log and the
		// link.
		Activity game = Robolectric.buildActivity(AxonBaseActivity.class, push).setup().get();

		String log = awaitRequests("POST /log/push", 1).get(0);
		assertTrue(log, log.contains("user_id=" + com.garvitia.android.manager.SharedPreferencesManager
				.getInstance(game).getLastUserId()));
		assertTrue(log, log.contains("ads_id=ad-42&image_url=http://cdn.garvitia.example/p.png"));
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.garvitia.example/promo", browser.getDataString());
	}
}
