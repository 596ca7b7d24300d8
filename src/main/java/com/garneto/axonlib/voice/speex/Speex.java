package com.garneto.axonlib.voice.speex;

import com.garneto.axonlib.jni.AxonVoiceHelper;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Converts the recorder's raw PCM (16 kHz, mono, 16-bit little-endian): to Ogg Speex with encode,
 * to WAV with Pcm2Wav.
 */
public class Speex {
	public static final int SAMPLE_RATE = 16000;
	public static final int CHANNELS = 1;
	public static final int BITS_PER_SAMPLE = 16;

	/** Speex wideband, the mode for 16 kHz input. */
	private static final int MODE_WIDEBAND = 1;
	private static final int QUALITY = 8;

	/**
	 * Set by cancelEncode; the running encode stops at its next frame and removes its output.
	 */
	private static volatile boolean sCancel = false;

	public static void init() {
		sCancel = false;
	}

	public static void cancelEncode() {
		sCancel = true;
	}

	/**
	 * Encodes the PCM file frame by frame into an Ogg Speex file; the last partial frame is padded
	 * with silence. Returns true when the file is complete, false on error or cancel (the output
	 * is then removed).
	 */
	public static boolean encode(String pcmPath, String spxPath) {
		sCancel = false;
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(MODE_WIDEBAND, QUALITY, SAMPLE_RATE, CHANNELS);
		int frameBytes = 2 * CHANNELS * encoder.getFrameSize();
		byte[] pcm = new byte[frameBytes];
		byte[] spx = new byte[frameBytes];

		OggSpeexWriter writer = new OggSpeexWriter(MODE_WIDEBAND, SAMPLE_RATE, CHANNELS, 1, false);
		InputStream in = null;
		boolean opened = false;
		boolean done = false;
		try {
			in = new BufferedInputStream(new FileInputStream(pcmPath));
			writer.open(spxPath);
			opened = true;
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
			int filled;
			while (!sCancel && (filled = readFrame(in, pcm)) > 0) {
				for (int i = filled; i < frameBytes; i++) {
					pcm[i] = 0;
				}
				encoder.processData(pcm, 0, frameBytes);
				int size = encoder.getProcessedData(spx, 0);
				if (size > 0) {
					writer.writePacket(spx, 0, size);
				}
			}
			done = !sCancel;
		} catch (IOException e) {
			AxonVoiceHelper.debugPrint("speex encode error " + e);
		} finally {
			if (opened) {
				try {
					writer.close();
				} catch (IOException ignore) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
		if (!done) {
			new File(spxPath).delete();
		}
		return done;
	}

	/**
	 * Fills frame as far as the input goes; returns the bytes read, 0 at the end.
	 */
	private static int readFrame(InputStream in, byte[] frame) throws IOException {
		int filled = 0;
		while (filled < frame.length) {
			int read = in.read(frame, filled, frame.length - filled);
			if (read == -1) {
				break;
			}
			filled += read;
		}
		return filled;
	}

	/**
	 * Writes the PCM samples behind a 44-byte RIFF/WAVE header (PCM, 16 kHz, mono, 16-bit).
	 */
	public static void Pcm2Wav(String pcmPath, String wavPath) throws IOException {
		File pcm = new File(pcmPath);
		int dataSize = (int) pcm.length();
		int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
		int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;

		InputStream in = new FileInputStream(pcm);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(wavPath));
		try {
			out.writeBytes("RIFF");
			writeIntLE(out, 36 + dataSize);
			out.writeBytes("WAVE");
			out.writeBytes("fmt ");
			writeIntLE(out, 16);
			writeShortLE(out, 1);
			writeShortLE(out, CHANNELS);
			writeIntLE(out, SAMPLE_RATE);
			writeIntLE(out, byteRate);
			writeShortLE(out, blockAlign);
			writeShortLE(out, BITS_PER_SAMPLE);
			out.writeBytes("data");
			writeIntLE(out, dataSize);

			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static void writeIntLE(DataOutputStream out, int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
		out.write((v >> 16) & 0xff);
		out.write((v >> 24) & 0xff);
	}

	private static void writeShortLE(DataOutputStream out, int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}
}
