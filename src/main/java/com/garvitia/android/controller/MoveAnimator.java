package com.garvitia.android.controller;

import android.view.View;

/**
 * Slides a view to a new position; a new start or stop() ends the slide still running.
 */
public class MoveAnimator {

	private static final long DURATION_IN_MS = 200;

	private View mView;

	public void start(View aView, float aX, float aY) {
		stop();
		mView = aView;
		aView.animate().x(aX).y(aY).setDuration(DURATION_IN_MS).start();
	}

	public void stop() {
		if (mView != null) {
			mView.animate().cancel();
			mView = null;
		}
	}
}
