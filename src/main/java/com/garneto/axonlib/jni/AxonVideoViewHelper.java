/*
 * Drives a single full-screen video view from static calls. Each static method posts a message
 * code to one handler, and VideoHandler dispatches it to the matching underscore method on that
 * handler's thread. Those methods inflate the view into the given FrameLayout, play and pause it,
 * and tear it down again. init must run first, because until then sVideoHandler is null and every
 * static call does nothing. The view reports playback states to a listener, which passes them to
 * nativeVideoCallback and, when playback stops or completes, brings back the GL surface. A skip
 * button in its own window is scheduled two seconds after each create.
 */
package com.garneto.axonlib.jni;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.PermissionUtils;
import com.garneto.axonlib.R;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.video.AxonVideoView;

import java.lang.ref.WeakReference;

public class AxonVideoViewHelper {

	// handler message codes
	private static final int MSG_CREATE_VIDEOVIEW = 0;
	private static final int MSG_REMOVE_VIDEOVIEW = 1;
	private static final int MSG_SETVIDEO_URL = 2;
	private static final int MSG_SETVIDEO_PATH = 3;
	private static final int MSG_VIDEO_START = 4;
	private static final int MSG_VIDEO_PAUSE = 5;
	private static final int MSG_VIDEO_RESUME = 6;
	private static final int MSG_VIDEO_STOP = 7;
	private static final int MSG_ENTER_BACKGROUND = 8;
	private static final int MSG_ENTER_FOREGROUND = 9;

	// video event types reported by the video view
	private static final int VIDEO_STATE_PLAYING = 0;
	private static final int VIDEO_STATE_PAUSED = 1;
	private static final int VIDEO_STATE_STOPPED = 2;
	private static final int VIDEO_STATE_COMPLETED = 3;
	private static final int VIDEO_STATE_SUSPENDED = 4;

	/**
	 * Set only by init, so the first layout given stays in use and later init calls are ignored.
	 */
	public static AxonVideoViewHelper sInstance;
	/**
	 * Each constructor call replaces this handler, so messages reach only the newest helper.
	 */
	static VideoHandler sVideoHandler = null;
	/**
	 * Set true when the delayed skip-button task runs, even if permission then blocks the button,
	 * and reset to false by _stopVideo.
	 */
	public static boolean sCanPerformSkip = false;

	private FrameLayout mLayout = null;
	private RelativeLayout mContainer;
	public AxonVideoView mVideoView = null;
	private Button mFloatingButton;

	/**
	 * Builds the handler here, so messages posted before any helper exists are silently skipped by
	 * the static senders.
	 */
	public AxonVideoViewHelper(FrameLayout pLayout) {
		mLayout = pLayout;

		sVideoHandler = new VideoHandler(this);
	}

	public static void init(FrameLayout pLayout) {
		if (sInstance == null) {
			sInstance = new AxonVideoViewHelper(pLayout);
		}
	}

	/**
	 * The view is suspended only while visible, so an already hidden view is left as is; the skip
	 * button, shown or pending, is removed either way.
	 */
	public void _enterBackground() {
		if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
			mVideoView.suspend();
		}

		_removeFloatingButton();
	}

	public static void enterBackground() {
		if (null != sVideoHandler) {
			sVideoHandler.sendEmptyMessage(MSG_ENTER_BACKGROUND);
		}
	}

	/**
	 * Discards the video entirely instead of resuming it. mVideoView is nulled last so that a
	 * later create inflates a fresh container.
	 */
	public void _enterForeground() {

		if (mVideoView != null) {
			mVideoView.setVisibility(View.INVISIBLE);
			mVideoView.stop();
			mLayout.removeView(mContainer);
			mVideoView = null;
		}
	}

	public static void enterForeground() {
		if (null != sVideoHandler) {
			sVideoHandler.sendEmptyMessage(MSG_ENTER_FOREGROUND);
		}
	}

	public static void createVideoView() {
		if (null != sVideoHandler) {
			sVideoHandler.sendEmptyMessage(MSG_CREATE_VIDEOVIEW);
		}
	}

	/**
	 * Reuses an existing view, so a second create only reapplies visibility, z-order and the
	 * listener. AxonBaseActivity.gActivity must already be set for the inflate.
	 */
	public void _createVideoView() {
		if (null == mVideoView) {

			mContainer = (RelativeLayout) LayoutInflater.from(AxonBaseActivity.gActivity).inflate(R.layout.axon_videoview_layout, null);

			mVideoView = (AxonVideoView) mContainer.findViewById(R.id.videoView);

			mLayout.addView(mContainer);

			mVideoView.setFullWidthAndHeight();
		}

		// These run on every call, including reuse, so a view hidden by suspend or background
		// handling becomes visible again here.
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.setZOrderOnTop(true);
		mVideoView.setZOrderMediaOverlay(true);

		mVideoView.setOnVideoEventListener(mVideoEventListener);
	}

	public static void removeVideoView() {
		if (null != sVideoHandler) {
			sVideoHandler.sendEmptyMessage(MSG_REMOVE_VIDEOVIEW);
		}
	}

	/**
	 * Stops playback before hiding and detaching. Nulling the field makes isSuspended report false
	 * and makes the next create inflate a new container.
	 */
	public void _removeVideoView() {

		if (null != mVideoView) {

			mVideoView.stopPlayback();

			mVideoView.setVisibility(View.INVISIBLE);

			mLayout.removeView(mContainer);

			mVideoView = null;
		}
	}

	/**
	 * The path travels in msg.obj. If no view exists when the message is handled, it is dropped,
	 * so createVideoView must be posted first; one handler keeps the posting order.
	 */
	public static void setVideoURL(String pPath) {

		if (null != sVideoHandler) {

			Message msg = sVideoHandler.obtainMessage(MSG_SETVIDEO_URL, pPath);
			sVideoHandler.sendMessage(msg);
		}
	}

	public void _setVideoURL(String pPath) {
		if (null != mVideoView) {
			mVideoView.setVideoURL(pPath);
		}
	}

	public static void setVideoFilePath(String pPath) {
		if (null != sVideoHandler) {
			Message msg = sVideoHandler.obtainMessage(MSG_SETVIDEO_PATH, pPath);
			sVideoHandler.sendMessage(msg);
		}
	}

	public void _setVideoFilePath(String pPath) {
		if (null != mVideoView) {
			mVideoView.setVideoFilePath(pPath);
		}
	}

	public static void startVideo() {

		if (null != sVideoHandler) {
			sVideoHandler.sendEmptyMessage(MSG_VIDEO_START);
		}
	}

	/**
	 * Raises the z-order again and takes focus before start, so the video is drawn above other
	 * surfaces when playback begins.
	 */
	public void _startVideo() {
		if (null != mVideoView) {

			mVideoView.setZOrderOnTop(true);
			mVideoView.requestFocus();
			mVideoView.start();
		}
	}

	public static void pauseVideo() {

		if (null != sVideoHandler) {
			sVideoHandler.sendEmptyMessage(MSG_VIDEO_PAUSE);
		}
	}

	public void _pauseVideo() {
		if (null != mVideoView) {
			mVideoView.pause();
		}
	}

	public static void resumeVideo() {

		if (null != sVideoHandler) {
			sVideoHandler.sendEmptyMessage(MSG_VIDEO_RESUME);
		}
	}

	public void _resumeVideo() {
		if (null != mVideoView) {
			mVideoView.resume();
		}
	}

	public static void stopVideo() {

		if (null != sVideoHandler) {
			sVideoHandler.sendEmptyMessage(MSG_VIDEO_STOP);
		}
	}

	/**
	 * The skip flag is cleared even when no view exists, so a stray stop still disables skipping.
	 */
	public void _stopVideo() {

		sCanPerformSkip = false;

		if (null != mVideoView) {
			mVideoView.stop();

			mVideoView.setVisibility(View.INVISIBLE);

			mLayout.removeView(mContainer);

			mVideoView = null;
		}
	}

	/**
	 * Holds the helper weakly, so once the helper is collected each message is logged and ignored.
	 */
	static class VideoHandler extends Handler {

		WeakReference<AxonVideoViewHelper> mReferance;

		public VideoHandler(AxonVideoViewHelper pHelper) {
			mReferance = new WeakReference<AxonVideoViewHelper>(pHelper);
		}

		@Override
		public void handleMessage(Message msg) {

			AxonVideoViewHelper helper = mReferance.get();

			if (null == helper) {
				AxonUtils.DEBUG("handleMessage get helper null!");
				return;
			}

			// Create also schedules the skip button two seconds later, and remove cancels or
			// removes that button before removing the view.
			switch (msg.what) {
			case MSG_VIDEO_PAUSE:
				helper._pauseVideo();
				break;
			case MSG_VIDEO_RESUME:
				helper._resumeVideo();
				break;
			case MSG_VIDEO_STOP:
				helper._stopVideo();
				break;
			case MSG_VIDEO_START:
				helper._startVideo();
				break;
			case MSG_CREATE_VIDEOVIEW:
				helper._createVideoView();
				helper._createFloatingButton(2);
				break;
			case MSG_REMOVE_VIDEOVIEW:
				helper._removeFloatingButton();
				helper._removeVideoView();
				break;
			case MSG_SETVIDEO_PATH:
				helper._setVideoFilePath((String) msg.obj);
				break;
			case MSG_SETVIDEO_URL:
				helper._setVideoURL((String) msg.obj);
				break;
			case MSG_ENTER_BACKGROUND:
				helper._enterBackground();
				break;
			case MSG_ENTER_FOREGROUND:
				helper._enterForeground();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Receives integer states matching the VIDEO_STATE_ constants above.
	 */
	public interface OnVideoEventListener {
		public void onVideoEvent(int pEventType);
	}

	// on video event listener
	private OnVideoEventListener mVideoEventListener = new OnVideoEventListener() {

		// Unknown state codes are reported as "error". For stopped and completed, removeVideoView
		// only posts a message, so removal runs after this callback, while the surface view is
		// shown and OpenGL resumed at once.
		@Override
		public void onVideoEvent(int state) {

			String stateStr = "error";

			switch (state) {
			case VIDEO_STATE_PAUSED:
				stateStr = "paused";
				break;
			case VIDEO_STATE_PLAYING:
				stateStr = "playing";
				break;
			case VIDEO_STATE_STOPPED:
				stateStr = "stopped";
				removeVideoView();
				AxonBaseActivity.gActivity.mAxonSurfaceView.setVisibility(View.VISIBLE);
				AxonBaseActivity.gActivity.resumeOpenGL();
				break;
			case VIDEO_STATE_COMPLETED:
				stateStr = "completed";
				removeVideoView();
				AxonBaseActivity.gActivity.mAxonSurfaceView.setVisibility(View.VISIBLE);
				AxonBaseActivity.gActivity.resumeOpenGL();
				break;
			case VIDEO_STATE_SUSPENDED:
				stateStr = "suspended";
				break;
			}

			AxonUtils.DEBUG("onVideoEvent       " + stateStr);

			// send to native code
			nativeVideoCallback(stateStr);
		}
	};

	// create floating button for skip video
	public void _createFloatingButton(int pDelaySecond) {

		// The delay is given in seconds and converted to milliseconds, so 2 becomes 2000. The
		// helper is the token, so _removeFloatingButton cancels a button not yet shown.
		sVideoHandler.postAtTime(new Runnable() {

			// The flag is set before the permission check, so a skip may count as possible even
			// when no button appears.
			@Override
			public void run() {
				sCanPerformSkip = true;
				_createFloatingButton();
			}
		}, this, SystemClock.uptimeMillis() + pDelaySecond * 1000);
	}

	/**
	 * Does nothing unless PermissionUtils reports the overlay permission, so without it no skip
	 * button is ever shown.
	 */
	@SuppressLint("NewApi")
	public void _createFloatingButton() {
		boolean hasPermission = PermissionUtils.hasPermission(Manifest.permission.SYSTEM_ALERT_WINDOW);

		if (hasPermission) {
			_tryCreateFloatingButton();
		}
	}

	/**
	 * At most one button exists, since creation is guarded by the field. FLAG_NOT_FOCUSABLE keeps
	 * key input in the app, and FLAG_NOT_TOUCH_MODAL lets touches outside the button pass through
	 * to windows below.
	 */
	public void _tryCreateFloatingButton() {

		if (null == mFloatingButton) {
			mFloatingButton = new Button(AxonBaseActivity.gActivity.getBaseContext());
			mFloatingButton.setBackgroundResource(R.drawable.btn_skipcg);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.format = PixelFormat.TRANSLUCENT;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
					WindowManager.LayoutParams.FLAG_FULLSCREEN |
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

			WindowManager windowMgr = (WindowManager) AxonBaseActivity.gActivity
					.getSystemService(Context.WINDOW_SERVICE);

			String packname = AxonBaseActivity.gActivity.getPackageName();

			boolean permission;

			// Checks through the package manager, so the window type follows the granted state of
			// the manifest permission.
			if (PackageManager.PERMISSION_GRANTED == AxonBaseActivity.gActivity.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packname)) {
				permission = true;
			} else {
				permission = false;
			}

			// without the overlay permission fall back to a toast window
			if (permission) {
				params.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else {
				params.type = WindowManager.LayoutParams.TYPE_TOAST;
			}

			// Added with the activity's window manager, which must be the same one
			// _removeFloatingButton later uses to remove it.
			windowMgr.addView(mFloatingButton, params);

			mFloatingButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Clicking only posts a stop, so the video is torn down on the handler thread.
					stopVideo();
				}
			});
		}
	}

	public void _removeFloatingButton() {
		WindowManager windowMgr = (WindowManager) AxonBaseActivity.gActivity
				.getSystemService(Context.WINDOW_SERVICE);
		// A button still to come is cancelled. With none shown, the rest does nothing, so repeated
		// calls are harmless.
		sVideoHandler.removeCallbacksAndMessages(this);
		if (null != mFloatingButton) {
			windowMgr.removeView(mFloatingButton);
			mFloatingButton = null;
		}
	}

	/**
	 * Reads the view directly rather than through the handler, so it returns false when there is
	 * no instance or no view, and otherwise reflects the last handled message.
	 */
	public static boolean isSuspended() {
		boolean isSuspended = false;

		if (null != sInstance && sInstance.mVideoView != null) {
			isSuspended = sInstance.mVideoView.isSuspended();
		}

		return isSuspended;
	}

	public static native void nativeVideoCallback(String pState);
}
