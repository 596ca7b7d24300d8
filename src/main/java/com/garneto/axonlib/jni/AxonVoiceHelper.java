/*
 * Bridges voice chat calls to the AxonAudioManager singleton through one Handler. Public wrappers
 * pack their arguments into a Message, either in obj or in a Bundle, and post it; the handler
 * unpacks the arguments and calls the manager on the handler's thread. _startLogin gives the
 * manager this same handler, which later receives the result codes. The handle*Result methods copy
 * out the fields and forward them to native callbacks on the GL thread. init must run before any
 * wrapper.
 */
package com.garneto.axonlib.jni;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.PermissionUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.voice.AxonAudioManager;

import java.io.File;

public class AxonVoiceHelper {

	// handler message codes
	private static final int MSG_LOGIN = 110;
	private static final int MSG_RECORD = 111;
	private static final int MSG_STOP_RECORD = 112;
	/**
	 * The callback and result codes (113, 117, 119, 120, 121) are never sent from this class. They
	 * can only come from code holding sHandler, such as the manager given it in _startLogin.
	 */
	private static final int MSG_RECORD_CALLBACK = 113;
	private static final int MSG_PLAY_RECORD = 114;
	private static final int MSG_STOP_PLAY_RECORD = 115;
	private static final int MSG_UPLOAD_RECORD = 116;
	private static final int MSG_UPLOAD_RESULT = 117;
	private static final int MSG_DOWNLOAD_RECORD = 118;
	private static final int MSG_DOWNLOAD_RESULT = 119;
	private static final int MSG_LOGIN_CALLBACK = 120;
	private static final int MSG_PLAY_CALLBACK = 121;
	private static final int MSG_CANCEL_RECORD = 122;

	/**
	 * Written only by checkVoicePermission.
	 */
	public static boolean hasGrantedPermisson = false;

	/**
	 * Null until init, and the wrappers use it without a check, so calling one earlier throws
	 * NullPointerException.
	 */
	public static Handler sHandler = null;

	public static void init() {

		// The no-argument Handler binds to the calling thread's Looper, so init must run on a
		// thread that has one, and all manager calls then run on that thread.
		sHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_LOGIN:
						_startLogin(msg);
						break;
					case MSG_LOGIN_CALLBACK:
						handleLoginResult(msg);
						break;
					case MSG_RECORD:
						_startRecord((String) msg.obj);
						break;
					case MSG_STOP_RECORD:
						_stopRecord();
						break;
					case MSG_CANCEL_RECORD:
						_cancelRecord();
						break;
					case MSG_RECORD_CALLBACK:
						handleRecordResult(msg);
						break;
					case MSG_PLAY_RECORD:
						_playRecord(msg);
						break;
					case MSG_STOP_PLAY_RECORD:
						_stopPlayRecord();
						break;
					case MSG_UPLOAD_RECORD:
						_uploadRecordFile(msg);
						break;
					case MSG_UPLOAD_RESULT:
						handleUploadResult(msg);
						break;
					case MSG_DOWNLOAD_RECORD:
						_downloadRecordFile(msg);
						break;
					case MSG_DOWNLOAD_RESULT:
						handleDownloadResult(msg);
						break;
					case MSG_PLAY_CALLBACK:
						handlePlayResult(msg.arg1);
						break;
					default:
						break;
				}
			}
		};

		// Runs after the handler exists, so the permission result is reported to native during
		// init.
		checkVoicePermission();
	}

	public static void startLogin(String pServerId, String pHeroUid, String pHeroName) {

		debugPrint(String.format("startLogin ==========   [pServerId %s] [pHeroUid %s] [pHeroName %s]", pServerId,
				pHeroUid, pHeroName));

		Message msg = new Message();
		msg.what = MSG_LOGIN;

		Bundle data = new Bundle();
		data.putString("serverId", pServerId);
		data.putString("heroUid", pHeroUid);
		data.putString("heroName", pHeroName);

		msg.setData(data);
		sHandler.sendMessage(msg);
	}

	/**
	 * The handler is registered with the manager before login starts, so the login result message
	 * has somewhere to go.
	 */
	private static void _startLogin(Message msg) {

		Bundle data = msg.getData();
		String pServerId = data.getString("serverId");
		String pHeroUid = data.getString("heroUid");
		String pHeroName = data.getString("heroName");

		AxonAudioManager audioMgr = AxonAudioManager.getInstance();
		audioMgr.setHandler(sHandler);

		AxonAudioManager.getInstance().startLogin(pServerId, pHeroUid, pHeroName);
	}

	/**
	 * The file id travels in msg.obj and is cast back to String by the handler.
	 */
	public static void startRecord(String pFid) {
		debugPrint("startRecord========================" + pFid);

		Message msg = new Message();
		msg.what = MSG_RECORD;
		msg.obj = pFid;
		sHandler.sendMessage(msg);
	}

	private static void _startRecord(String pFid) {
		AxonAudioManager.getInstance().startRecord(pFid);
	}

	public static void stopRecord() {
		Message msg = new Message();
		msg.what = MSG_STOP_RECORD;
		sHandler.sendMessage(msg);
	}

	private static void _stopRecord() {
		AxonAudioManager.getInstance().stopRecord();
	}

	public static void cancelRecord() {
		Message msg = new Message();
		msg.what = MSG_CANCEL_RECORD;
		sHandler.sendMessage(msg);
	}

	private static void _cancelRecord() {
		AxonAudioManager.getInstance().cancelRecord();
	}

	/**
	 * Both strings go in a Bundle under the keys "fid" and "filePath", which _playRecord reads
	 * back.
	 */
	public static void playRecord(String pFid, String pFilePath) {
		debugPrint(String.format("playRecord========== [fid %s ]  [filePath %s]========================", pFid, pFilePath));

		Message msg = new Message();
		msg.what = MSG_PLAY_RECORD;

		Bundle data = new Bundle();
		data.putString("fid", pFid);
		data.putString("filePath", pFilePath);
		msg.setData(data);

		sHandler.sendMessage(msg);
	}

	private static void _playRecord(Message msg) {

		Bundle data = msg.getData();
		String pFid = data.getString("fid");
		String pFilePath = data.getString("filePath");

		AxonAudioManager.getInstance().playRecord(pFid, pFilePath);
	}

	public static void stopPlayRecord() {
		Message msg = new Message();
		msg.what = MSG_STOP_PLAY_RECORD;
		sHandler.sendMessage(msg);
	}

	private static void _stopPlayRecord() {
		AxonAudioManager.getInstance().stopPlayRecord();
	}

	public static void uploadRecordFile(String pFilePath) {

		debugPrint(String.format("uploadRecordFile======== [filePAth %s ]========================", pFilePath));

		Message msg = new Message();
		msg.what = MSG_UPLOAD_RECORD;

		Bundle data = new Bundle();
		data.putString("filePath", pFilePath);

		msg.setData(data);

		sHandler.sendMessage(msg);
	}

	/**
	 * The manager receives only the path; the upload result later arrives as MSG_UPLOAD_RESULT.
	 */
	private static void _uploadRecordFile(Message msg) {

		Bundle data = msg.getData();
		String pFilePath = data.getString("filePath");

		AxonAudioManager.getInstance().uploadFile(pFilePath);
	}

	private static void downloadRecordFile(String pFid, String pFilePath) {

		debugPrint(String.format("downloadRecordFile======== [filePAth %s ]  [need2txt %s]========================", pFid, pFilePath));

		Message msg = new Message();

		Bundle data = new Bundle();
		data.putString("fid", pFid);
		data.putString("filePath", pFilePath);

		msg.setData(data);

		msg.what = MSG_DOWNLOAD_RECORD;
		sHandler.sendMessage(msg);
	}

	/**
	 * Only "fid" is read from the Bundle and passed to the manager.
	 */
	private static void _downloadRecordFile(Message msg) {

		Bundle data = msg.getData();
		String fid = data.getString("fid");

		AxonAudioManager.getInstance().downloadFile(fid);
	}

	/**
	 * arg1 is copied into a final local before posting, since the Message is recycled once
	 * handleMessage returns and the runnable runs later on the GL thread.
	 */
	protected static void handleLoginResult(Message msg) {
		final int result = msg.arg1;

		AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeLoginCallback(result);
			}
		});
	}

	/**
	 * Missing keys fall back to defaults: a result with no "duration" reaches native as -1, and
	 * with no "wavpath" the path sent is "error".
	 */
	public static void handleRecordResult(Message msg) {
		final String fid = msg.getData().getString("fid", "error");
		final String filePath = msg.getData().getString("wavpath", "error");
		final int result = msg.arg1;
		final int duration = msg.getData().getInt("duration", -1);
		final String errCause = msg.getData().getString("errorMsg", "");

		AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				debugPrint(String.format("handleRecordResult=============== %d  %s  %s  %d       ", result, fid, filePath, duration));
				nativeRecordCallback(result, fid, filePath, duration, errCause);
			}
		});
	}

	/**
	 * Receives arg1 already extracted by the handler, so nothing from the Message is touched after
	 * dispatch.
	 */
	static void handlePlayResult(int pResult) {
		final int result = pResult;

		AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePlayCallback(result);
			}
		});
	}

	/**
	 * Reads the same "fid", "filePath" and "duration" keys with the same defaults, but sends no
	 * error cause.
	 */
	static void handleUploadResult(Message msg) {

		final String filePath = msg.getData().getString("filePath", "error");
		final String fid = msg.getData().getString("fid", "error");
		final int result = msg.arg1;
		final int duration = msg.getData().getInt("duration", -1);

		AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				debugPrint(String.format("handleUpdateResult=============== %d  %s  %s  %d       ", result, fid, filePath, duration));
				nativeUploadCallback(result, fid, filePath, duration);
			}
		});

	}

	static void handleDownloadResult(Message msg) {
		final String filePath = msg.getData().getString("filePath", "error");
		final String fid = msg.getData().getString("fid", "error");
		final int result = msg.arg1;

		AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				debugPrint(String.format("handleDownloadResult=============== %d  %s  %s    ", result, fid, filePath));
				nativeDownloadCallback(result, fid, filePath);
			}
		});
	}

	/**
	 * Prefixes a fixed tag, so "startRecord==abc" is logged as "AX_AUDIO:startRecord==abc".
	 */
	public static void debugPrint(String pMsg) {

		String tag = "AX_AUDIO:";
		LogUtils.d(tag + pMsg);
	}

	/**
	 * Maps the check to 1 for granted and -1 for denied; this is called from init and so reports
	 * only the state at that moment.
	 */
	public static void checkVoicePermission() {

		boolean hasPermission = PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO);

		// callback native
		hasGrantedPermisson = hasPermission;
		nativePermissonRequestCallback(hasGrantedPermisson ? 1 : -1);
	}

	/**
	 * Ends with a slash, so a file name can be appended directly.
	 */
	public static String getVoiceFilePath() {
		return AxonUtils.getAxonWritablePath() + "/voice/";
	}

	/**
	 * Strips the directory and the last extension: "/a/b/clip.amr" gives "clip", and "/x/y.tar.gz"
	 * gives "y.tar". A path with no separator, such as "clip.amr", is returned unchanged with its
	 * extension, and null returns null.
	 */
	public static String getFileName(String filePath) {

		if (filePath == null)
			return filePath;
		int separatorLocation = filePath.lastIndexOf(File.separatorChar);
		if (separatorLocation == -1)
			return filePath;
		filePath = filePath.substring(separatorLocation + 1);
		int lastDotIndex = filePath.lastIndexOf('.');
		if (lastDotIndex != -1) {
			filePath = filePath.substring(0, lastDotIndex);
		} else if (filePath.endsWith("/")) {
			filePath = filePath.substring(0, filePath.length() - 1);
		}

		return filePath;
	}

	/**
	 * Calls the manager directly on the caller's thread instead of going through the handler.
	 */
	public static void onPause() {
		AxonAudioManager.getInstance().onPause();
	}

	// native calls
	public static native void nativeRecordCallback(int ret, String fid, String filePath, int time, String errCause);

	public static native void nativeUploadCallback(int ret, String fid, String filePath, int time);

	public static native void nativeDownloadCallback(int ret, String fid, String filePath);

	public static native void nativeLoginCallback(int ret);

	public static native void nativePlayCallback(int ret);

	public static native void nativePermissonRequestCallback(int ret);
}
