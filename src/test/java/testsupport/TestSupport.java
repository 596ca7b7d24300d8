package testsupport;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the server stand-in, waiting on the main looper, and the engine stand-in's call log. */
public final class TestSupport {
	private TestSupport() { }

	public static PlatformServer server() {
		return PlatformServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("condition not met in time");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Lets pending network calls finish and their answers reach the main thread. */
	public static void settle() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Every line the engine stand-in wrote so far ("Class.method(args)"). */
	public static List<String> engineCalls() {
		String name = System.getenv("AXON_ENGINE_LOG");
		Path path = Paths.get(name == null ? "target/engine-calls.log" : name);
		try {
			return Files.exists(path) ? Files.readAllLines(path, StandardCharsets.UTF_8) : new ArrayList<>();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lines the engine stand-in wrote after the given count (from engineCalls().size()). */
	public static List<String> engineCallsSince(int mark) {
		List<String> all = engineCalls();
		return all.size() <= mark ? Collections.<String>emptyList() : all.subList(mark, all.size());
	}

	/** Waits until a line starting with the prefix is written after mark, and returns it. */
	public static String awaitEngineCall(int mark, String prefix) {
		String[] found = new String[1];
		idleUntil(() -> {
			for (String line : engineCallsSince(mark)) if (line.startsWith(prefix)) { found[0] = line; return true; }
			return false;
		});
		return found[0];
	}

	/**
	 * Starts the program's game activity, AxonBaseActivity, as the launcher does: the engine, its SDK
	 * callback and Garvitia joined. Its startup permission request is left unanswered and taken off
	 * the started list.
	 */
	public static org.robolectric.android.controller.ActivityController<com.garneto.axonlib.base.AxonBaseActivity> startGame() {
		org.robolectric.android.controller.ActivityController<com.garneto.axonlib.base.AxonBaseActivity> game =
				org.robolectric.Robolectric.buildActivity(com.garneto.axonlib.base.AxonBaseActivity.class).setup();
		shadowOf(game.get()).clearNextStartedActivities();
		return game;
	}

	/** The game started with a new Garvitia instance: a first game, closed at once, drops one an earlier test left. */
	public static org.robolectric.android.controller.ActivityController<com.garneto.axonlib.base.AxonBaseActivity> freshGame() {
		startGame().pause().stop().destroy();
		return startGame();
	}

	/** The started game activity, the host that has joined Garvitia. */
	public static com.garneto.axonlib.base.AxonBaseActivity host() {
		return startGame().get();
	}

	/** Logs in through AccountManager: registers username (password "secret1"), or with null plays now as a guest. */
	public static com.garvitia.android.model.Account logIn(android.app.Activity activity, String username) {
		com.garvitia.android.model.Account[] account = new com.garvitia.android.model.Account[1];
		com.garvitia.android.manager.listener.LoginListener listener = (code, message, a, response) -> account[0] = a;
		if (username == null) {
			com.garvitia.android.manager.AccountManager.getInstance().doPlayNowLogin(activity, listener);
		} else {
			com.garvitia.android.manager.AccountManager.getInstance().doRegisterGarvitia(activity, username, "secret1",
					username + "@mail.example", listener);
		}
		idleUntil(() -> account[0] != null);
		return account[0];
	}

	/** The message of the status popup on the activity's screen, or null when none is shown. */
	public static String popupText(android.app.Activity activity) {
		android.widget.TextView text = activity.findViewById(com.garvitia.android.R.id.content);
		return text == null ? null : text.getText().toString();
	}

	/** Closes the status popup with its own button. */
	public static void closePopup(android.app.Activity activity) {
		android.view.View view = activity.findViewById(com.garvitia.android.R.id.content);
		while (view.findViewById(com.garvitia.android.R.id.x_button) == null) view = (android.view.View) view.getParent();
		view.findViewById(com.garvitia.android.R.id.x_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
