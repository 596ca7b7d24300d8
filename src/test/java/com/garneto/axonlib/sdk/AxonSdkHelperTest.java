/*
 * Robolectric tests that call AxonSdkHelper's static entry points as the engine does, then check
 * what reaches the engine, which activities start, which dialogs show and what the tracker holds.
 * Each test starts the test server and the game activity. tearDown clears the SDK debug flag so
 * the exit dialog choice doesn't carry over between tests. Order and extend data reach the helper
 * through tab-separated text files in the writable path, written by writeFile before each call.
 * Engine callbacks use the same mark-and-await pattern: the log size is noted, then the first
 * matching line after it is awaited.
 */
package com.garneto.axonlib.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.EditText;

import com.CfgIsdk;
import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.sdk.Axon3dSdkCallback;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.activity.LoginActivity;
import com.garvitia.android.activity.TopupActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK calls as the engine makes them: init, login, pay, exit and extend data. */
@RunWith(RobolectricTestRunner.class)
public class AxonSdkHelperTest {
	private ActivityController<AxonBaseActivity> controller;
	private AxonBaseActivity activity;

	@Before
	public void setUp() {
		TestSupport.server();
		controller = TestSupport.startGame();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		AxonSdkHelper.setSdkDebugFlag(false);
		controller.pause().stop().destroy();
	}

	/**
	 * Runs everything queued on the main looper, so posted SDK work finishes before the asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void writeFile(String name, String... fields) {
		// Fields are joined with tabs; writeFile("x", "a", "b") writes "a\tb" to the writable path
		// plus "/x".
		AxonUtils.saveStringByPath(AxonUtils.getAxonWritablePath() + "/" + name, String.join("\t", fields));
	}

	/** Init tells the engine the game id, the channel id and the channel. */
	@Test
	public void initSdkReportsGameChannelToEngine() {
		int mark = TestSupport.engineCalls().size();
		AxonSdkHelper.initSdk();
		idle();
		// Game id, channel id and channel are joined by semicolons in a single argument.
		assertEquals("AxonSdkHelper.sdkCallback_nativeInitSuccess(FIN;201;garvitia)",
				TestSupport.awaitEngineCall(mark, "AxonSdkHelper.sdkCallback_nativeInit"));
	}

	/** Login opens LoginActivity; a registered user signs in there and the engine gets token and account. */
	@Test
	public void loginThroughLoginActivityReachesEngine() throws Exception {
		// The nanoTime suffix gives a new user name on each run, so registration never meets an
		// existing account.
		String user = "eng1_" + System.nanoTime();
		// Registers the account over HTTP first; the test expects status 200.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.garvitia.example/user/register").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("username=" + user + "&password=secret1&email=e1@mail.example").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());

		AxonSdkHelper.login();
		idle();
		// login() starts LoginActivity from the game activity, and the shadow returns the intent
		// it started.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// Built from the captured intent so the screen gets the same extras.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		((EditText) login.findViewById(R.id.username_textfield)).setText(user);
		((EditText) login.findViewById(R.id.password_textfield)).setText("secret1");
		int mark = TestSupport.engineCalls().size();
		login.findViewById(R.id.btn_login).performClick();

		String call = TestSupport.awaitEngineCall(mark, "AxonSdkHelper.sdkCallback_nativeLoginSuccess(");
		// The arguments sit between the first '(' and the final ')'. The token runs up to the
		// first ", " and the rest is the account JSON.
		String args = call.substring(call.indexOf('(') + 1, call.length() - 1);
		String token = args.substring(0, args.indexOf(", "));
		JsonObject account = JsonParser.parseString(args.substring(args.indexOf(", ") + 2)).getAsJsonObject();
		assertTrue(TestSupport.server().requests().stream().anyMatch(r -> r.contains("/user/login") && r.contains(user)));
		// The token's length is fixed at 36 characters.
		assertEquals(36, token.length());
		assertEquals(user, account.get("Username").getAsString());
		assertEquals("FIN", account.get("GameId").getAsString());
		assertEquals(1, account.get("ErrorCode").getAsInt());
		// Token, IsPlayNow and typeListener are removed from the account JSON before it reaches
		// the engine.
		assertFalse(account.has("Token") || account.has("IsPlayNow") || account.has("typeListener"));
		assertTrue(login.isFinishing());
	}

	/** A closed login (-2) is a login failure; 200 counts as success; a stored result is read on resume. */
	@Test
	public void loginResultRules() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		int mark = TestSupport.engineCalls().size();
		// Result -2 must give a login failure and no success line.
		login.onAuthenticated(-2, null, "");
		idle();
		TestSupport.awaitEngineCall(mark, "AxonSdkHelper.sdkCallback_nativeLoginFail()");
		assertFalse(TestSupport.engineCallsSince(mark).stream().anyMatch(l -> l.contains("nativeLoginSuccess")));

		// This is the raw SDK result. The expected line below shows what becomes of it: ErrorCode
		// 200 turns into 1, GameId FIN is added, Token, IsPlayNow and typeListener are dropped,
		// and the token is passed separately.
		JSONObject result = new JSONObject().put("Token", "tk200").put("Id", "7").put("Username", "u7")
				.put("IsPlayNow", 1).put("ErrorCode", 200).put("typeListener", "onAuthenticated");
		mark = TestSupport.engineCalls().size();
		Garvitia.InterfaceCallbackSdkClass.onCallbackSdk(result.toString());
		idle();
		assertEquals("AxonSdkHelper.sdkCallback_nativeLoginSuccess(tk200, {\"Id\":\"7\",\"Username\":\"u7\",\"GameId\":\"FIN\",\"ErrorCode\":1})",
				TestSupport.awaitEngineCall(mark, "AxonSdkHelper.sdkCallback_nativeLoginSuccess("));
		// The same success also leaves tempUserFlag at 1.
		assertEquals(1, Axon3dSdkCallback.tempUserFlag);

		// A result left in storage (no callback at the time) is dispatched on the next resume, once.
		CfgIsdk.set_result(result.put("Token", "tkstored").toString(), activity);
		mark = TestSupport.engineCalls().size();
		// Pause then resume is what makes the stored result get read.
		controller.pause().resume();
		TestSupport.awaitEngineCall(mark, "AxonSdkHelper.sdkCallback_nativeLoginSuccess(tkstored, ");
		// Storage is emptied after dispatch, so another resume won't send the result again.
		assertEquals("", Garvitia.get_result(activity));
	}

	/** payinfo.txt and pay() open the top-up screen with the order's fields. */
	@Test
	public void payOpensTopupWithOrderFields() throws Exception {
		// There are thirteen fields, and the last is the extra: a part, then '#', then "itemId="
		// with the product.
		writeFile("payinfo.txt", "r1", "Hero", "12", "3", "500", "Guild", "1700000000", "s9", "Server 9",
				"Gem Pack", "0.99", "ORD-1", "a#itemId=gem_pack_60");
		AxonSdkHelper.pay("");
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopupActivity.class.getName(), started.getComponent().getClassName());
		// Server id and character id are separate extras; the rest of the order travels as JSON in
		// the "aCharacterName" extra.
		assertEquals("s9", started.getStringExtra("aServerId"));
		assertEquals("r1", started.getStringExtra("aCharacterId"));
		JSONObject order = new JSONObject(started.getStringExtra("aCharacterName"));
		assertEquals("Hero", order.getString("CharacterName"));
		// The product comes from after '=' in the part after '#': "a#itemId=gem_pack_60" gives
		// "gem_pack_60".
		assertEquals("gem_pack_60", order.getString("GameProductId"));
		assertEquals("Gem Pack", order.getString("GoodsName"));
		assertEquals("Server 9", order.getString("ServerName"));
		assertEquals("12", order.getString("aCharacterLevel"));
		assertEquals("ORD-1", order.getString("OrderId"));
		assertEquals("a#itemId=gem_pack_60", order.getString("CustomParameter"));
	}

	/** Fewer than 13 fields fail the payment; a top-up result of 1 succeeds, anything else (200 too) fails. */
	@Test
	public void payResultRules() {
		// Three fields are fewer than thirteen, so no top-up screen opens.
		writeFile("payinfo.txt", "r1", "Hero", "12");
		int mark = TestSupport.engineCalls().size();
		AxonSdkHelper.pay("");
		idle();
		TestSupport.awaitEngineCall(mark, "AxonSdkHelper.sdkCallback_nativePayFail()");
		assertNull(shadowOf(activity).getNextStartedActivity());

		mark = TestSupport.engineCalls().size();
		// For top-ups only 1 is success; 200 fails below, unlike the login rule.
		CfgIsdk.onTopupComplete(1, null, activity);
		idle();
		TestSupport.awaitEngineCall(mark, "AxonSdkHelper.sdkCallback_nativePaySuccess()");

		mark = TestSupport.engineCalls().size();
		CfgIsdk.onTopupComplete(200, null, activity);
		idle();
		TestSupport.awaitEngineCall(mark, "AxonSdkHelper.sdkCallback_nativePayFail()");

		// An extra with no '#' part, or an item part with no '=', fails the payment.
		for (String extra : new String[] {"itemId=gem_pack_60", "a#gem_pack_60"}) {
			writeFile("payinfo.txt", "r1", "Hero", "12", "3", "500", "Guild", "1700000000", "s9", "Server 9",
					"Gem Pack", "0.99", "ORD-1", extra);
			mark = TestSupport.engineCalls().size();
			AxonSdkHelper.pay("");
			idle();
			TestSupport.awaitEngineCall(mark, "AxonSdkHelper.sdkCallback_nativePayFail()");
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	/** What the engine passes with pay, charge and extend data reaches the SDK callback with the request. */
	@Test
	public void requestDataReachesTheCallback() {
		AxonSdkHelper helper = AxonSdkHelper.getInstance();
		AxonSdkHelper.SDKCallback game = helper.getCallback();
		List<Object> data = new ArrayList<>();
		// A dynamic proxy stands in for the game's callback. It records Message.obj (args[1]) for
		// the three request methods and forwards every call to the original, so behaviour is
		// unchanged.
		helper.mCallback = (AxonSdkHelper.SDKCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {AxonSdkHelper.SDKCallback.class}, (proxy, method, args) -> {
					// matches() must match the whole method name, so the alternation accepts
					// exactly these three names.
					if (method.getName().matches("doPay|doCharge|doSubmitExtendData")) data.add(((Message) args[1]).obj);
					return method.invoke(game, args);
				});
		AxonSdkHelper.pay("pay data");
		AxonSdkHelper.charge("charge data");
		AxonSdkHelper.submitExtendData("extend data");
		idle();
		// The real callback is restored before the assert, so a failure leaves nothing swapped for
		// later tests.
		helper.mCallback = game;
		assertEquals(Arrays.asList("pay data", "charge data", "extend data"), data);
	}

	/** Without the SDK flag exit asks in the default dialog; with it the SDK's dialog ends the game on "yes". */
	@Test
	public void exitDialogs() {
		AxonSdkHelper.exit();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Without the debug flag, the default dialog shows this exact title.
		assertEquals("确认离开游戏?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());

		// With the flag set, exit shows the SDK's own dialog instead.
		AxonSdkHelper.setSdkDebugFlag(true);
		AxonSdkHelper.exit();
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Want to exit?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// ShadowProcess records killProcess calls; "no" must leave the process alive.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		AxonSdkHelper.exit();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// "Yes" kills this process's own pid.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Entering the game tells the tracker role, server and level; level-up only the level; too few fields give the engine -1. */
	@Test
	public void submitExtendDataReachesTracker() {
		// Twelve fields; the eleventh, "2" here, marks entering the game, which sets role, name,
		// type, server and level.
		writeFile("extendData.txt", "role7", "Hero", "15", "0", "500", "Guild", "g1", "2", "s3", "Server 3", "2", "1700000000");
		AxonSdkHelper.submitExtendData("");
		idle();
		assertEquals("role7", TyrantdbGameTracker.userId);
		assertEquals("Hero", TyrantdbGameTracker.userName);
		// The user type is 1 minus tempUserFlag.
		assertEquals(1 - Axon3dSdkCallback.tempUserFlag, TyrantdbGameTracker.userType);
		assertEquals("s3", TyrantdbGameTracker.server);
		assertEquals(15, TyrantdbGameTracker.level);

		// The eleventh field "3" is a level-up. Only the level changes to 16, and the server stays
		// s3 even though the file says s4.
		writeFile("extendData.txt", "role7", "Hero", "16", "0", "500", "Guild", "g1", "2", "s4", "Server 4", "3", "1700000000");
		AxonSdkHelper.submitExtendData("");
		idle();
		assertEquals(16, TyrantdbGameTracker.level);
		assertEquals("s3", TyrantdbGameTracker.server);

		int mark = TestSupport.engineCalls().size();
		// Only three fields: the engine gets -1 and the tracker keeps role7 at level 16.
		writeFile("extendData.txt", "role8", "Hero", "20");
		AxonSdkHelper.submitExtendData("");
		idle();
		assertEquals("AxonSdkHelper.sdkCallback_nativeSubmitExtendData(-1)",
				TestSupport.awaitEngineCall(mark, "AxonSdkHelper.sdkCallback_nativeSubmitExtendData("));
		assertEquals("role7", TyrantdbGameTracker.userId);
		assertEquals(16, TyrantdbGameTracker.level);
	}
}
