package com.garvitia.android.controller;

import android.view.View;

import java.util.ArrayList;

/**
 * The buttons that open beside the main floating button. They sit hidden under the main button
 * and fan out in a row, one button size apart, in the direction given to displayActions.
 */
public class ActionGroup {

	private static final long DURATION_IN_MS = 200;

	private View mMainAction;
	private ArrayList<View> mActions = new ArrayList<View>();
	private boolean mIsVisible = false;

	public ActionGroup(View aMainAction) {
		mMainAction = aMainAction;
	}

	public void add(View aAction) {
		aAction.setVisibility(View.GONE);
		mActions.add(aAction);
	}

	public boolean isVisible() {
		return mIsVisible;
	}

	/**
	 * Opens the buttons from the main button at aX, aY. aHorizontalDir and aVerticalDir are 1, -1
	 * or 0: e.g. 1, 0 puts the first button one step right of the main button, the next two steps.
	 */
	public void displayActions(float aX, float aY, int aHorizontalDir, int aVerticalDir) {
		mIsVisible = true;
		int step = mMainAction.getWidth();
		for (int i = 0; i < mActions.size(); i++) {
			View action = mActions.get(i);
			action.animate().cancel();
			action.setX(aX);
			action.setY(aY);
			action.setAlpha(0f);
			action.setVisibility(View.VISIBLE);
			action.animate()
					.x(aX + aHorizontalDir * step * (i + 1))
					.y(aY + aVerticalDir * step * (i + 1))
					.alpha(1f)
					.setDuration(DURATION_IN_MS)
					.start();
		}
	}

	/**
	 * Draws the buttons back into the main button, now at aX, aY, and hides them.
	 */
	public void hideActions(float aX, float aY) {
		mIsVisible = false;
		for (final View action : mActions) {
			action.animate().cancel();
			action.animate()
					.x(aX)
					.y(aY)
					.alpha(0f)
					.setDuration(DURATION_IN_MS)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							action.setVisibility(View.GONE);
						}
					})
					.start();
		}
	}
}
