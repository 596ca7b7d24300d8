/*
 * Tests the top-up flow, in which the game's topup_form call starts TopupActivity. The activity
 * loads a vendor list from the server and shows one icon button per vendor. It routes Google Play
 * to the billing client and any other vendor to a web payment page. setUp resets the server,
 * routes game callbacks into results and installs the Play Services package. Checks filter the
 * server's request log by prefix to count vendor loads, icon downloads and payment posts. A stored
 * unconsumed payment is replayed on the billing path, posted, consumed and cleared.
 */
package com.garvitia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.TopupManager;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.PlatformServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.closePopup;
import static testsupport.TestSupport.idleUntil;
import static testsupport.TestSupport.logIn;
import static testsupport.TestSupport.popupText;

@RunWith(RobolectricTestRunner.class)
public class TopupActivityTest {
	private PlatformServer server;
	private Activity host;
	/**
	 * Game callback JSON strings in arrival order; the last entry is the outcome of the latest
	 * step.
	 */
	private final List<String> results = new ArrayList<>();

	@Before
	public void setUp() {
		server = testsupport.TestSupport.server();
		server.reset();
		host = testsupport.TestSupport.host();
		Garvitia.InterfaceCallbackSdkClass = results::add;
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Installing the package makes Play Services appear present to the code under test.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	// The game asks for the top-up form; the activity it starts is brought up.
	private TopupActivity topup() {
		// These are the top-up parameters the game supplies; several of them reappear in the
		// payment page's query string.
		Garvitia.getInstance(host).topup_form(host, "order-7", "s1", "Server One", "12", "char-9", "Hero",
				"gem_pack_60", "60 Gems", "extra");
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(TopupActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(TopupActivity.class, started).setup().get();
	}

	private static LinearLayout awaitVendors(TopupActivity screen) {
		LinearLayout vendors = screen.findViewById(R.id.vendor_list_layout);
		// The server offers two vendors, so the wait ends once both buttons are in the layout.
		idleUntil(() -> vendors.getChildCount() == 2);
		return vendors;
	}

	private List<String> requests(String prefix) {
		// Log entries start with the method and path, so a prefix selects one endpoint.
		return server.requests().stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
	}

	@Test
	public void vendorsLeadToBillingOrTheWebPaymentPage() throws Exception {
		Account account = logIn(host, "gina");
		TopupActivity screen = topup();
		LinearLayout vendors = awaitVendors(screen);
		// The first visit downloads one icon per vendor.
		assertEquals(2, requests("GET /icons/vendor_").size());
		assertNotNull(((ImageButton) vendors.getChildAt(0)).getDrawable());

		// Google Play: the stand-in store is unpaid, so the game hears of a cancelled top-up.
		vendors.getChildAt(0).performClick();
		idleUntil(() -> !results.isEmpty());
		JSONObject result = new JSONObject(results.get(0));
		// ErrorCode -2 with typeListener onTopupComplete is the cancelled result, and no payment
		// is posted.
		assertEquals(-2, result.getInt("ErrorCode"));
		assertEquals("onTopupComplete", result.getString("typeListener"));
		assertTrue(requests("POST /topup/payment").isEmpty());

		// Any other vendor: the web payment page with the player's parameters.
		vendors.getChildAt(1).performClick();
		Uri page = Uri.parse(shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals("pay.garvitia.example", page.getHost());
		assertEquals(account.getId(), page.getQueryParameter("user_id"));
		// goods_code and vendor_id come from the vendor data, not from the game's product argument
		// gem_pack_60.
		assertEquals("card_gem_100", page.getQueryParameter("goods_code"));
		assertEquals("2", page.getQueryParameter("vendor_id"));
		assertEquals("s1", page.getQueryParameter("server_id"));
		assertEquals("char-9", page.getQueryParameter("character_id"));
		assertEquals("gem_pack_60", page.getQueryParameter("game_product_id"));
		// in_game_name carries a JSON object that includes the character name.
		assertTrue(page.getQueryParameter("in_game_name").contains("\"CharacterName\":\"Hero\""));

		// The icons are kept: the next top-up takes them from storage.
		awaitVendors(topup());
		// The second visit loads the vendor list again, two posts in total, but downloads no
		// icons, so that count stays at 2.
		assertEquals(2, requests("POST /topup/vendor").size());
		assertEquals(2, requests("GET /icons/vendor_").size());
	}

	@Test
	public void vendorListsLoadingTogetherFinishOnceEach() throws Exception {
		logIn(host, "jack");
		// One counter per callback; {1, 1} at the end means neither ran twice and neither was
		// lost.
		int[] done = new int[2];
		TopupManager.getInstance(host).loadVendor(host, (code, message, list) -> done[0]++);
		TopupManager.getInstance(host).loadVendor(host, (code, message, list) -> done[1]++);
		Thread.sleep(500); // both answers wait on the main thread, so both start their icon downloads
		// Two loads of two vendors each give four icon downloads.
		idleUntil(() -> requests("GET /icons/vendor_").size() == 4);
		testsupport.TestSupport.settle();
		assertArrayEquals(new int[] {1, 1}, done);
	}

	@Test
	public void serverErrorClosesTheFlow() {
		logIn(host, "hank");
		server.failNext("/topup/vendor");
		TopupActivity screen = topup();
		idleUntil(() -> popupText(screen) != null);
		assertEquals(screen.getString(R.string.connection_failed), popupText(screen));
		closePopup(screen);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void storedUnconsumedPaymentIsReplayedAndConsumed() throws Exception {
		Account account = logIn(host, "ivy");
		// An earlier session paid for gem_pack_60 and stored the payment, but never consumed it.
		Purchase purchase = new Purchase("{\"orderId\":\"GPA.0001\",\"productId\":\"gem_pack_60\","
				+ "\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-ivy-1\"}", "signature");
		// The purchase is added to the billing client's test purchases, and the client connects
		// and launches a flow for the same SKU before the payment is saved.
		BillingClient.TEST_PURCHASES.add(purchase);
		BillingClient store = BillingClient.newBuilder(host).setListener((code, purchases) -> { }).build();
		store.startConnection(new BillingClientStateListener() {
			@Override public void onBillingSetupFinished(int code) { }
			@Override public void onBillingServiceDisconnected() { }
		});
		store.launchBillingFlow(host, BillingFlowParams.newBuilder().setSku("gem_pack_60").setType("inapp").build());
		Payment payment = new Payment();
		payment.setUserId(account.getId());
		payment.setVendorId("google");
		payment.setServerId("s1");
		payment.setCharacterId("char-9");
		payment.setInGameName("Hero");
		payment.setSku(purchase.getSku());
		payment.setOrderId(purchase.getOrderId());
		payment.setPurchaseToken(purchase.getPurchaseToken());
		payment.setPurchaseDate("" + purchase.getPurchaseTime());
		// The saved Payment copies the purchase's SKU, order id, token and time, so the replay can
		// be checked by its purchase_token.
		SharedPreferencesManager.getInstance(host).setUnconsumedPayment(payment);

		TopupActivity screen = topup();
		// Clicking the Google Play vendor replays the stored payment: one payment post carrying
		// its token, the purchase leaves the test list, the stored payment is cleared, and the
		// game receives ErrorCode 1 with this account's Id.
		awaitVendors(screen).getChildAt(0).performClick();
		idleUntil(() -> popupText(screen) != null);
		assertEquals(screen.getString(R.string.topup_successful), popupText(screen));
		List<String> payments = requests("POST /topup/payment");
		assertEquals(1, payments.size());
		assertTrue(payments.get(0).contains("purchase_token=token-ivy-1"));
		assertTrue(BillingClient.TEST_PURCHASES.isEmpty());
		assertNull(SharedPreferencesManager.getInstance(host).getUnconsumedPayment());
		JSONObject result = new JSONObject(results.get(results.size() - 1));
		assertEquals(1, result.getInt("ErrorCode"));
		assertEquals(account.getId(), result.getString("Id"));
		closePopup(screen);
		assertTrue(screen.isFinishing());
	}
}
