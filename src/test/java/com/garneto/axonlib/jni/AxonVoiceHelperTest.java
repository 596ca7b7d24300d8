/*
 * Robolectric tests that drive AxonVoiceHelper's static entry points the way the engine does, then
 * check the callback lines that TestSupport logs for the engine. Each test takes the current size
 * of the engine-call log as a mark, triggers an action, and waits for the first matching line
 * after that mark, so older calls can't satisfy a check. setUp feeds a paced fake microphone to
 * ShadowAudioRecord and starts the game activity; tearDown removes the source and destroys the
 * activity. Recordings leave .pcm, .wav and .spx files under getVoiceFilePath(), and the tests
 * cover playback, cancellation, conversion failure, replaced playback and the voice service's
 * upload and download by id.
 */
package com.garneto.axonlib.jni;

import android.media.AudioTrack;
import android.os.Looper;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.voice.speex.PCMPlayer;
import com.garneto.axonlib.voice.speex.Speex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import testsupport.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice messages recorded, encoded, cancelled and played, as the engine asks for them. */
@RunWith(RobolectricTestRunner.class)
public class AxonVoiceHelperTest {
	/**
	 * Prefixes of the engine-call lines; whole lines read as prefix, comma-separated arguments,
	 * then ")".
	 */
	private static final String RECORDED = "AxonVoiceHelper.nativeRecordCallback(";
	private static final String PLAYED = "AxonVoiceHelper.nativePlayCallback(";
	private static final String UPLOADED = "AxonVoiceHelper.nativeUploadCallback(";
	private static final String DOWNLOADED = "AxonVoiceHelper.nativeDownloadCallback(";
	private ActivityController<AxonBaseActivity> controller;

	@Before
	public void setUp() {
		TestSupport.server();
		// The microphone: 16 kHz 16-bit mono arrives in real time, a rising tone.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Sleeping size/32 ms paces reads at real time: 16 000 samples/s × 2 bytes is 32
				// bytes per ms, so a 3200-byte read takes 100 ms. On interrupt the read returns 0
				// bytes.
				try { Thread.sleep(size / 32); } catch (InterruptedException e) { return 0; }
				// The cast wraps i*7 modulo 256, so the data is a repeating ramp rather than
				// silence.
				for (int i = 0; i < size; i++) data[offset + i] = (byte) (i * 7);
				return size;
			}
		});
		controller = TestSupport.startGame();
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
		controller.pause().stop().destroy();
	}

	/**
	 * Asserts that a single read filled all n bytes, so a file shorter than n fails the test
	 * instead of returning a partly zero array.
	 */
	private static byte[] head(File file, int n) throws IOException {
		byte[] bytes = new byte[n];
		try (FileInputStream in = new FileInputStream(file)) {
			assertEquals(n, in.read(bytes));
		}
		return bytes;
	}

	/** Records about the given time and returns the engine's record line. */
	private static String record(String fid, long millis) throws InterruptedException {
		// The mark is taken before startRecord, so only this recording's callback can match.
		int mark = TestSupport.engineCalls().size();
		AxonVoiceHelper.startRecord(fid);
		// Runs anything startRecord queued on the main looper before the timed sleep starts.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(millis);
		AxonVoiceHelper.stopRecord();
		return TestSupport.awaitEngineCall(mark, RECORDED);
	}

	@Test
	public void recordThenPlay() throws Exception {
		String dir = AxonVoiceHelper.getVoiceFilePath();
		int mark = TestSupport.engineCalls().size();
		AxonVoiceHelper.startRecord("v1");
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1300);
		AxonVoiceHelper.stopRecord();
		// 1.3 s and a little more, rounded up to whole seconds.
		assertEquals(RECORDED + "1, v1, " + dir + "v1.wav, 2, )", TestSupport.awaitEngineCall(mark, RECORDED));
		File pcm = new File(dir + "v1.pcm");
		File wav = new File(dir + "v1.wav");
		// 1.3 s at 32 000 bytes/s is about 41 600 bytes, so the 30 000 floor leaves room for a
		// slow start.
		assertTrue(pcm.length() > 30000);
		// The wav is the raw PCM behind a 44-byte header.
		assertEquals(pcm.length() + 44, wav.length());
		assertEquals("RIFF", new String(head(wav, 4), "US-ASCII"));
		// The Speex file is in an Ogg container, which starts with the capture pattern "OggS".
		assertEquals("OggS", new String(head(new File(dir + "v1.spx"), 4), "US-ASCII"));

		// Playing the recording reports its end once it has had its time.
		AxonVoiceHelper.startLogin("1", "hero-1", "Hero");
		mark = TestSupport.engineCalls().size();
		AxonVoiceHelper.playRecord("v1", wav.getPath());
		// wav length × 1000 / 16000 ms is twice the real play time at 32 000 bytes/s. For example,
		// 41 644 bytes gives 2602 ms, plus 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wav.length() * 1000 / 16000 + 100));
		// 1 is the normal end of playback.
		assertEquals(PLAYED + "1)", TestSupport.awaitEngineCall(mark, PLAYED));
		// Stopped before its end: no end is reported.
		mark = TestSupport.engineCalls().size();
		AxonVoiceHelper.playRecord("v1", wav.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		AxonVoiceHelper.stopPlayRecord();
		// Sixty seconds of looper time lets any delayed end-of-play callback run; none may appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(TestSupport.engineCallsSince(mark).isEmpty());
	}

	@Test
	public void cancelTooShortAndNothingToPlay() throws Exception {
		String dir = AxonVoiceHelper.getVoiceFilePath();
		int mark = TestSupport.engineCalls().size();
		AxonVoiceHelper.startRecord("v2");
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		// Cancelling after 0.5 s gives -2, "error" for both fid and path, -1 for the duration, and
		// a fixed message.
		AxonVoiceHelper.cancelRecord();
		assertEquals(RECORDED + "-2, error, error, -1, 取消录音)", TestSupport.awaitEngineCall(mark, RECORDED));
		assertFalse(new File(dir + "v2.pcm").exists());
		assertFalse(new File(dir + "v2.wav").exists());
		// Closed too, not only deleted.
		try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
			assertFalse(open.anyMatch(fd -> {
				try { return Files.readSymbolicLink(fd).toString().contains("v2.pcm"); } catch (IOException e) { return false; }
			}));
		}

		// Stopped at once: too little sound, an error and no files.
		mark = TestSupport.engineCalls().size();
		AxonVoiceHelper.startRecord("v3");
		// Stopping right after start, with no idle, captures nothing and gives -1. Only the prefix
		// is checked, so the message text isn't pinned.
		AxonVoiceHelper.stopRecord();
		assertTrue(TestSupport.awaitEngineCall(mark, RECORDED).startsWith(RECORDED + "-1, error, error, -1, "));
		assertFalse(new File(dir + "v3.wav").exists());

		AxonVoiceHelper.startLogin("1", "hero-1", "Hero");
		mark = TestSupport.engineCalls().size();
		// An empty fid with an empty path reports -1.
		AxonVoiceHelper.playRecord("", "");
		assertEquals(PLAYED + "-1)", TestSupport.awaitEngineCall(mark, PLAYED));
	}

	/** A .wav that can't be written reports -1 once, with no success after it; the next recording works. */
	@Test
	public void unwritableWavFailsOnce() throws Exception {
		String dir = AxonVoiceHelper.getVoiceFilePath();
		// encode returns false when the input PCM doesn't exist.
		assertFalse("no PCM, no Speex", Speex.encode(dir + "none.pcm", dir + "none.spx"));
		// A directory at the .wav path keeps the wav from being written as a file.
		new File(dir + "v4.wav").mkdirs();
		int mark = TestSupport.engineCalls().size();
		assertEquals(RECORDED + "-1, error, error, -1, 转换格式错误 pcm->wav)", record("v4", 600));
		TestSupport.settle();
		// Exactly one record line may follow the mark: the failure, with no later success.
		assertEquals(1, TestSupport.engineCallsSince(mark).stream().filter(line -> line.startsWith(RECORDED)).count());
		// A new fid records normally, so the failure leaves nothing that blocks later recordings.
		assertTrue(record("v5", 600).startsWith(RECORDED + "1, v5, "));
	}

	/** A voice replaced, then stopped, while it still plays (held by a named pipe): its end neither stops the next nor fails. */
	@Test
	public void playbackReplacedWhilePlaying() throws Exception {
		String dir = AxonVoiceHelper.getVoiceFilePath();
		// No recording has run in this test, so the voice directory may not exist yet.
		new File(dir).mkdirs();
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on background threads are collected instead of printed; the old handler is
		// restored before the assert.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		AxonVoiceHelper.startLogin("1", "hero-1", "Hero");
		String[] pipes = {dir + "held1.pcm", dir + "held2.pcm"};
		for (String pipe : pipes) {
			// mkfifo makes a named pipe. A reader that opens it waits until a writer appears, so
			// each player stays busy on its pipe. This needs mkfifo on the host, and exit code 0
			// means the pipe was made.
			assertEquals(0, new ProcessBuilder("mkfifo", pipe).start().waitFor());
			AxonVoiceHelper.playRecord("", pipe);
			shadowOf(Looper.getMainLooper()).idle();
			// Gives each player time to open its pipe before the next one starts.
			Thread.sleep(300);
		}
		// Read through reflection on the PCMPlayer singleton after the second playRecord, so this
		// is the second voice's track.
		AudioTrack second = ReflectionHelpers.getField(PCMPlayer.getInstance(), "audioTrack");
		// The replaced first player now gets data and an end; the second track must still be
		// playing afterwards.
		feed(pipes[0]);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, second.getPlayState());
		AxonVoiceHelper.stopPlayRecord();
		shadowOf(Looper.getMainLooper()).idle();
		// The second pipe ends only after the stop, so its late end must not throw.
		feed(pipes[1]);
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	/** Gives a held player its sound and its end. */
	private static void feed(String pipe) throws Exception {
		// On Linux, opening a FIFO for read-write doesn't wait for the other end. Closing after
		// 4096 zero bytes gives the reader end-of-file.
		try (RandomAccessFile out = new RandomAccessFile(pipe, "rw")) {
			out.write(new byte[4096]);
		}
		// Time for the player thread to read the data and react to the end.
		Thread.sleep(300);
	}

	/** Signed in, a recording is uploaded under the service's id and downloaded again by that id. */
	@Test
	public void voiceServiceUploadAndDownload() throws Exception {
		String dir = AxonVoiceHelper.getVoiceFilePath();
		int mark = TestSupport.engineCalls().size();
		AxonVoiceHelper.startLogin("s1", "hero-9", "Hero");
		// Login with the service reports 1.
		assertEquals("AxonVoiceHelper.nativeLoginCallback(1)", TestSupport.awaitEngineCall(mark, "AxonVoiceHelper.nativeLoginCallback("));
		String recorded = record("v6", 1300);
		File wav = new File(dir + "v6.wav");

		mark = TestSupport.engineCalls().size();
		AxonVoiceHelper.uploadRecordFile(wav.getPath());
		// Splitting on ", " gives [prefix+result, fid, path, duration+")"].
		String[] upload = TestSupport.awaitEngineCall(mark, UPLOADED).split(", ");
		assertEquals(UPLOADED + "1", upload[0]);
		String fid = upload[1];
		assertEquals(wav.getPath(), upload[2]);
		// Index 3 of the record line is its duration; the upload's last field has ")" stripped
		// before comparing.
		assertEquals("duration of the recording", recorded.split(", ")[3], upload[3].replace(")", ""));

		mark = TestSupport.engineCalls().size();
		// The local path doesn't exist, so the voice has to be fetched by fid and saved as fid.wav
		// in the voice directory.
		AxonVoiceHelper.playRecord(fid, "/sdcard/not-here/" + fid + ".wav");
		String saved = dir + fid + ".wav";
		assertEquals(DOWNLOADED + "1, " + fid + ", " + saved + ")", TestSupport.awaitEngineCall(mark, DOWNLOADED));
		// The downloaded file must match the uploaded one byte for byte.
		assertArrayEquals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(new File(saved).toPath()));

		mark = TestSupport.engineCalls().size();
		AxonVoiceHelper.playRecord("no-such-fid", "");
		// An unknown fid reports -1, echoes the fid, and gives "error" in place of a path.
		assertEquals(DOWNLOADED + "-1, no-such-fid, error)", TestSupport.awaitEngineCall(mark, DOWNLOADED));
	}
}
