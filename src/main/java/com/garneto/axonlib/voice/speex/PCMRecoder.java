/*
 * Records mono 16-bit PCM from the microphone at 16 kHz into a .pcm file, then converts it to
 * .wav, encodes a .spx copy and reports the result to a SpeexHandler. startRecord builds the three
 * paths from one file name, creates the recorder and starts a worker thread that copies audio into
 * the file until stopRecord, cancelRecord, a one-minute limit or an error ends its loop. The flags
 * isRecording, isCancel and hasErrorOccured are shared between the caller's thread and the worker,
 * and after the loop they choose whether a cancel, error or finish message is posted.
 */
package com.garneto.axonlib.voice.speex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.jni.AxonVoiceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PCMRecoder {
	static PCMRecoder instance;
	private SpeexHandler mSpeexHandler;
	private AudioRecord recordInstance;
	/**
	 * Set by startRecord and cleared by stopRecord; the worker checks it before each read, so
	 * clearing it ends the loop once the current read returns.
	 */
	private boolean isRecording;
	private boolean isCancel; // 取消录音标志
	private String pcmPath; // 存储pcm文件的路径
	private String wavPath; // 转换到wav保存
	private String spxPath; // 转换到spx保存
	/**
	 * Set by the worker when starting, opening or writing fails; startRecord and handleError clear
	 * it.
	 */
	private boolean hasErrorOccured;

	private int bufSize;
	private static final int FREQUENCY = 16000;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	private long mStartTime; // 录音开始时间
	private int mDuration; // 录音时长
	private FileOutputStream fos;

	private String mFileName;

	/**
	 * Only the first call builds the instance, so a handler passed to any later call is ignored
	 * and the first one keeps getting every message.
	 */
	public static PCMRecoder getInstance(SpeexHandler speexHandler) {
		if (instance == null) {
			instance = new PCMRecoder(speexHandler);
		}
		return instance;
	}

	public PCMRecoder(SpeexHandler speexHandler) {
		mSpeexHandler = speexHandler;
	}

	/**
	 * Releasing only an initialized recorder and nulling the field make a second call harmless,
	 * while isRecording is cleared in every case so the worker's loop stops.
	 */
	public synchronized void stopRecord() {
		if (recordInstance != null
				&& recordInstance.getState() == AudioRecord.STATE_INITIALIZED) {
			recordInstance.stop();
			recordInstance.release();
			recordInstance = null;
		}

		isRecording = false;
	}

	public synchronized void cancelRecord() {
		// The flag is set before stopping so that, when the worker's loop exits, its finally block
		// takes the cancel branch and deletes the files instead of reporting a result.
		isCancel = true;
		stopRecord();
	}

	public void prepareRecord() {
		int minBufferSize = AudioRecord.getMinBufferSize(FREQUENCY,
				AudioFormat.CHANNEL_IN_MONO, ENCODING);
		// The same size sets the recorder's buffer, the read buffer and the length of each read.
		bufSize = 100 + minBufferSize;

		recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY,
				AudioFormat.CHANNEL_IN_MONO, ENCODING, bufSize);

	}

	public synchronized void startRecord(String fileName) {
		this.mFileName = fileName;
		pcmPath = AxonVoiceHelper.getVoiceFilePath() + fileName + ".pcm";
		wavPath = AxonVoiceHelper.getVoiceFilePath() + fileName + ".wav";
		spxPath = AxonVoiceHelper.getVoiceFilePath() + fileName + ".spx";

		prepareRecord();

		isRecording = true;
		hasErrorOccured = false;
		isCancel = false;

		// startRecord returns at once; the outcome arrives later as a message on mSpeexHandler.
		new Thread(new RecorderTask()).start();

	}

	class RecorderTask implements Runnable {
		@Override
		public void run() {
			mStartTime = System.currentTimeMillis();
			try {
				recordInstance.startRecording();
				AxonVoiceHelper.debugPrint( "recordInstance.startRecording()==============================================================");
			} catch (IllegalStateException e) {
				e.printStackTrace();
				hasErrorOccured = true;
				return;
			} catch (NullPointerException npe) {
				hasErrorOccured = true;
				return;
			} finally {
				// readInput runs from finally, so it also runs after a failed start. After one,
				// hasErrorOccured makes its loop exit at once and the error is reported.
				readInput();
			}
		}
	}

	private synchronized boolean checkCanRecord() {
		long now = System.currentTimeMillis();
		 // Reaching the 60 * 1000 ms limit counts as a normal stop, not an error, so the file is
		 // kept and converted.
		 if (isRecording == true && 
		 now - mStartTime <= 60 * 1000 && 
		 !hasErrorOccured) return true;
		return false;
	}

	private void readInput() {
		// stopRecord may clear the field while a read is under way; a released recorder only
		// fails its reads.
		AudioRecord record = recordInstance;
		byte[] tempBuffer = new byte[bufSize];
		fos = null;
		try {
			File filePath = new File(AxonVoiceHelper.getVoiceFilePath());
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			fos = new FileOutputStream(pcmPath);

			while (true) {
				if (!checkCanRecord())
					break;
				// Reads that return ERROR_INVALID_OPERATION or no bytes write nothing, and the
				// loop checks the flags again.
				int bufferRead = record.read(tempBuffer, 0, bufSize);
				if (AudioRecord.ERROR_INVALID_OPERATION != bufferRead) {
					if (bufferRead > 0) {
						fos.write(tempBuffer, 0, bufferRead);
					}

				}
			}
		} catch (FileNotFoundException e) {
			AxonVoiceHelper.debugPrint("FileNotFoundException=============");
			hasErrorOccured = true;
		} catch (IOException e) {
			AxonVoiceHelper.debugPrint("IOException=============");
			hasErrorOccured = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {

			stopRecord();
			// The cancel and error branches never reach the flush and close below, so the stream
			// is closed here for them.
			if (fos != null && (isCancel || hasErrorOccured)) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (isCancel) {
				AxonVoiceHelper.debugPrint("录音 cancel");
				handleCancel();
				return;
			} else if (!hasErrorOccured && fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				} finally {
					File file = new File(pcmPath);
					// The file must hold at least 8192 bytes: at 16000 two-byte samples a second
					// that is 32000 bytes per second, so about a quarter of a second of audio.
					if (file.length() >= 8192 && file.exists()) {
						afterRecord();
					} else {
						AxonVoiceHelper.debugPrint("录音 error");

						handleError("pcm文件过小");
						return;
					}

				}
			} else {
				AxonVoiceHelper.debugPrint("录音 error  " + hasErrorOccured
						+ "   fos : " + (fos == null ? false : true));
				handleError("文件io错误");
				return;
			}
		}

	}

	private void afterRecord() {
		// Rounded up to whole seconds: 2001 ms gives 3.
		mDuration = (int) Math
				.ceil((System.currentTimeMillis() - mStartTime) / 1000.0);

		try {
		
			// A failed conversion goes to handleError, which deletes the .pcm and any .wav.
			Speex.Pcm2Wav(pcmPath, wavPath);

		} catch (Exception e) {
			handleError("转换格式错误 pcm->wav");
			return;
		}
		handleOK();

	}

	/**
	 * Speex encoding runs synchronously on the recording thread before what=EVENT_RECORD_STOP is
	 * posted with wavpath, fid and duration.
	 */
	private void handleOK() {
		// The .spx file is written before the stop message is posted, and clearFile deletes only
		// the .pcm and .wav, not the .spx.
		startEncodeSpx();

		Message msg = new Message();
		msg.arg1 = 1;
		msg.what = AxonHelperConstant.SpeexConst.EVENT_RECORD_STOP;
		Bundle b = new Bundle();
		b.putString("wavpath", wavPath);
		b.putString("fid", this.mFileName);
		b.putInt("duration", mDuration);
		msg.setData(b);
		mSpeexHandler.sendMessage(msg);
	}

	private void startEncodeSpx() {
		Speex.encode(pcmPath, spxPath);
	}

	/**
	 * Deletes the .pcm and .wav files and posts what=EVENT_RECORD_ERROR with errorMsg. The error
	 * flag is then cleared for the next recording.
	 */
	private void handleError(String errorMsg) {

		clearFile();

		Message msg = new Message();
		msg.arg1 = -1;
		msg.what = AxonHelperConstant.SpeexConst.EVENT_RECORD_ERROR;
		Bundle b = new Bundle();
		b.putString("errorMsg", errorMsg);
		msg.setData(b);
		mSpeexHandler.sendMessage(msg);

		hasErrorOccured = false;
	}

	/**
	 * Posts what=EVENT_RECORD_CANEL and clears the cancel flag.
	 */
	private void handleCancel() {

		clearFile();

		Message msg = new Message();
		msg.what = AxonHelperConstant.SpeexConst.EVENT_RECORD_CANEL;
		msg.arg1 = -1;
		Bundle b = new Bundle();
		b.putString("errorMsg", "取消录音");
		msg.setData(b);
		mSpeexHandler.sendMessage(msg);

		isCancel = false;
	}

	private void clearFile() {
		File file = new File(pcmPath);
		if (file.exists()) {
			file.delete();
		}
		file = new File(wavPath);
		if (file.exists()) {
			file.delete();
		}
	}

	public void calculateVolume(byte[] buffer, int readSize) {
	}

}
