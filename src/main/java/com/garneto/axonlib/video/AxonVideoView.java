package com.garneto.axonlib.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.jni.AxonVideoViewHelper;

/**
 * VideoView that reports its state changes as VideoConst events to one listener. A failed video
 * is reported as stopped, so the game comes back.
 */
public class AxonVideoView extends VideoView {
	private AxonVideoViewHelper.OnVideoEventListener mListener;
	private boolean mFullWidthAndHeight = false;
	private boolean mSuspended = false;

	public AxonVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				sendEvent(AxonHelperConstant.VideoConst.EVENT_COMPLETED);
			}
		});

		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stop();
				return true;
			}
		});
	}

	/**
	 * The video is stretched over the whole view instead of keeping its aspect ratio.
	 */
	public void setFullWidthAndHeight() {
		mFullWidthAndHeight = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mFullWidthAndHeight) {
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setOnVideoEventListener(AxonVideoViewHelper.OnVideoEventListener listener) {
		mListener = listener;
	}

	public void setVideoURL(String url) {
		setVideoURI(Uri.parse(url));
	}

	public void setVideoFilePath(String path) {
		setVideoPath(path);
	}

	@Override
	public void start() {
		super.start();
		sendEvent(AxonHelperConstant.VideoConst.EVENT_PLAYING);
	}

	@Override
	public void pause() {
		super.pause();
		sendEvent(AxonHelperConstant.VideoConst.EVENT_PAUSED);
	}

	/**
	 * Plays on after pause; after suspend the video is opened again first.
	 */
	@Override
	public void resume() {
		if (mSuspended) {
			super.resume();
			mSuspended = false;
		}
		start();
	}

	public void stop() {
		stopPlayback();
		sendEvent(AxonHelperConstant.VideoConst.EVENT_STOPPED);
	}

	@Override
	public void suspend() {
		super.suspend();
		mSuspended = true;
		sendEvent(AxonHelperConstant.VideoConst.EVENT_SUSPEND);
	}

	public boolean isSuspended() {
		return mSuspended;
	}

	private void sendEvent(int event) {
		if (mListener != null) {
			mListener.onVideoEvent(event);
		}
	}
}
