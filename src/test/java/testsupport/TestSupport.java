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
}
