/*
 * Manages a draggable floating button layered over the activity's content. init builds a full-size
 * overlay frame on top of the first content child. The overlay holds the action layout and a
 * hidden trash target at the bottom centre. init also wires four buttons to Garvitia calls and
 * makes this object the main button's touch listener, so it must run before any other method.
 * onTouch drives each gesture: down stores the finger offset, move clamps and places the button
 * while the trash logic checks for a drop, and up either toggles the action group on a tap or
 * snaps the button to a side wall after a drag.
 */
package com.garvitia.android.controller;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;

public class ActionManager implements View.OnTouchListener {

	private final String TAG = "Indo.ActionManager";

	/**
	 * Selects which wall axes moveActionGroup passes to displayActions; init sets HORIZONTAL, so
	 * only horizontalWallPos is passed, with 0 for the vertical value.
	 */
	private int mLayoutOrientation = -1;
	/**
	 * Length of each vibration, in milliseconds, while the dragged button is over the trash.
	 */
	public static final int VIBRATION_DURATION_IN_MS = 70;

	private Activity mActivity;
	private ViewGroup mRootView;

	private FrameLayout.LayoutParams mActionLayoutParams;
	private ActionFrameLayout mActionLayoutView;
	private ActionFrameLayout mActionRootView;

	private View mainAction;
	private ImageView trashAction;

	private MoveAnimator moveAnimator;
	private ActionGroup mActionGroup;

	/**
	 * Offset from the raw touch point to the button's position, captured on ACTION_DOWN and added
	 * on each ACTION_MOVE so the button keeps its grab point instead of jumping under the finger.
	 */
	float dX, dY;
	/**
	 * Holds ACTION_DOWN until a move actually changes the rounded position, then ACTION_MOVE;
	 * ACTION_UP and ACTION_CANCEL use it to tell a tap from a drag.
	 */
	int lastAction;

	/**
	 * Cleared when the button is dropped on the trash so that release does not snap it to a wall;
	 * set back to true once the hide animation ends.
	 */
	private boolean shouldStickToWall = true;
	private boolean listenForShake = true;

	/**
	 * Set to 1 when the button last snapped to the left wall or was reset, and -1 at the right;
	 * verticalWallPos is 1 only when the snapped Y is exactly 0.
	 */
	private int horizontalWallPos = 1;
	private int verticalWallPos = 1;

	private boolean isActionVisible = false;
	/**
	 * Guards the trash magnetism animations so each plays once per entry into or exit from the
	 * trash zone.
	 */
	private boolean magnetismApplied = false;
	private boolean attachedToWindow = true;

	public void init(Activity aActivity) {

		mActivity = aActivity;

		// mActionRootView : membuat blok view sendiri untuk action,
		// mengelompokkan kumpulan view action menjadi satu agar tetap bisa
		// mengambang jika game sudah berjalan.

		mActionRootView = new ActionFrameLayout(mActivity);
		// Clipping is off at every level so animations that scale or move views past their bounds
		// stay visible.
		mActionRootView.setClipChildren(false);
		mActionRootView.setClipToPadding(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mActionRootView.setClipToOutline(false);
		}
		mActionRootView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// The overlay is added to the first child of the content frame and brought to the front so
		// it draws above that child's other views.
		mRootView = (ViewGroup) ((ViewGroup) mActivity
				.findViewById(android.R.id.content)).getChildAt(0);
		mRootView.addView(mActionRootView);
		mRootView.bringChildToFront(mActionRootView);
		mRootView.setClipChildren(false);
		mRootView.setClipToPadding(false);

		if (mRootView.isHardwareAccelerated()) {
			ILog.d(TAG, "rootView is hardware accelerated");
		} else {
			ILog.d(TAG, "rootView is software accelerated");
		}

		// Layout trash

		trashAction = (ImageView) LayoutInflater.from(mActivity).inflate(
				R.layout.trash_layout, null);
		trashAction.setVisibility(View.GONE);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
						| Gravity.CENTER);

		// The trash is one button size square and sits one button size above the bottom edge.
		params.height = (int) mActivity.getResources().getDimension(
				R.dimen.action_button_size);
		params.width = (int) mActivity.getResources().getDimension(
				R.dimen.action_button_size);
		params.bottomMargin = (int) mActivity.getResources().getDimension(
				R.dimen.action_button_size);

		trashAction.setLayoutParams(params);

		mActionLayoutView = (ActionFrameLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.action_layout, null);
		mActionLayoutView.setClipChildren(false);
		mActionLayoutView.setClipToPadding(false);

		mActionLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mLayoutOrientation = LinearLayout.HORIZONTAL;
		moveAnimator = new MoveAnimator();

		// The trash is added after the action layout, so the frame draws it above that layout.
		mActionRootView.addView(mActionLayoutView);
		mActionRootView.addView(trashAction);

		// Layout main action
		mainAction = mActivity.findViewById(R.id.main_action);
		CfgIsdk.LogCfgIsdk("RBB-3");
		mainAction.setX(-200);
		mainAction.setY(-200);
		mainAction.setVisibility(View.GONE);

		ImageButton actionBind = (ImageButton) mActivity
				.findViewById(R.id.action_bind);
		actionBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (true) {
					Garvitia.getInstance(mActivity);
					Garvitia.bindAccount(mActivity);
				}
			}
		});

		ImageButton actionProfile = (ImageButton) mActivity
				.findViewById(R.id.action_profile);
		actionProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (true) {
					Garvitia.getInstance(mActivity);
					Garvitia.openProfile(mActivity);
				}
			}
		});

		ImageButton actionEvent = (ImageButton) mActivity
				.findViewById(R.id.action_event);
		actionEvent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				{
					Garvitia.getInstance(mActivity);
					Garvitia.openEvent(mActivity);
				}
			}
		});

		ImageButton actionCS = (ImageButton) mActivity
				.findViewById(R.id.action_cs);
		actionCS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				{
					Garvitia.getInstance(mActivity);
					Garvitia.openCS(mActivity);
				}
			}
		});

		mainAction.setOnTouchListener(this);

		// The group takes the main button as its anchor plus the four buttons in this order;
		// moveActionGroup later opens or closes them together.
		mActionGroup = new ActionGroup(mainAction);
		mActionGroup.add(actionBind);
		mActionGroup.add(actionProfile);
		mActionGroup.add(actionEvent);
		mActionGroup.add(actionCS);

		mActionRootView.addView(new View(mActivity));
	}

	/**
	 * Places the button at the top-left corner, matching the wall positions of 1 that hide resets,
	 * then plays the appear animation and marks it visible; nothing happens in edit mode.
	 */
	public void show() {
		CfgIsdk.LogCfgIsdk("RBB-9");
		ILog.d(TAG, "show clicked");
		if (!mainAction.isInEditMode()) {
			ILog.d(TAG, "edit");
			mainAction.setX(0);
			mainAction.setY(0);
			AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity,
					R.animator.action_appear);
			animator.setTarget(mainAction);
			animator.start();
			mainAction.setVisibility(View.VISIBLE);
			isActionVisible = true;

			mRootView.bringChildToFront(mActionRootView);
			mRootView.requestLayout();
			mRootView.invalidate();

		}
	}

	public void hide() {
		CfgIsdk.LogCfgIsdk("RBB");

		ILog.d(TAG, "hide clicked");
		// Runs only while the action group is closed; isActionVisible turns false at once, while
		// the button stays on screen until the disappear animation ends.
		if (!mainAction.isInEditMode() && !mActionGroup.isVisible()) {
			ILog.d(TAG, "edit");
			final AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity,
					R.animator.action_disappear);
			animator.setTarget(mainAction);
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					CfgIsdk.LogCfgIsdk("RBH");
					// After the animation the button is hidden and parked at the top-left with
					// both wall positions and wall snapping reset, so the next show starts from
					// the same state.
					mainAction.setVisibility(View.GONE);
					mainAction.setX(0);
					mainAction.setY(0);
					mainAction.invalidate();
					horizontalWallPos = 1;
					verticalWallPos = 1;

					shouldStickToWall = true;

					if (mActivity != null) {
					}
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			});
			animator.start();
			isActionVisible = false;
		}
	}

	public boolean isVisible() {
		return isActionVisible;
	}

	/**
	 * Returns true, consuming the back press, only when the button is shown with its group open;
	 * moveActionGroup then closes the group because it is visible.
	 */
	public boolean onBackPressed() {
		ILog.d(TAG, "onBackPressed");
		if (isActionVisible && mActionGroup.isVisible()) {
			moveActionGroup(mainAction.getX(), mainAction.getY());
			ILog.d(TAG, "onBackPressed isVisible");
			return true;
		} else {
			ILog.d(TAG, "onBackPressed do nothing");
			return false;
		}
	}

	/**
	 * Snaps the button to a wall of the new screen size, converting the configuration's dp width
	 * and height to pixels first.
	 */
	public void onConfigurationChanged(Configuration aNewConfig) {
		goToWall(Util.dpToPx(mActivity, aNewConfig.screenWidthDp),
				Util.dpToPx(mActivity, aNewConfig.screenHeightDp));
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// The display's pixel size bounds both the drag and the wall snap for this event.
		final float screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
		final float screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;

		if (mActionRootView.isHardwareAccelerated()) {
			ILog.d(TAG, "mActionRootView is hardware accelerated");
		} else {
			ILog.d(TAG, "mActionRootView is software accelerated");
		}

		CfgIsdk.LogCfgIsdk("RBB-5");

		if (mainAction.isHardwareAccelerated()) {
			ILog.d(TAG, "mainAction is hardware accelerated");
		} else {
			ILog.d(TAG, "mainAction is software accelerated");
		}
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			playAnimationClickDown();
			moveAnimator.stop();
			// While the group is open, the offsets and lastAction keep their earlier values, and
			// moves below are ignored.
			if (mActionGroup.isVisible()) {
				break;
			}

			lastAction = MotionEvent.ACTION_DOWN;

			dX = view.getX() - event.getRawX();
			dY = view.getY() - event.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			if (!mActionGroup.isVisible()) {
				// Example: with buttonSize 100 on a 1920 px tall display, Y is capped at 1920 -
				// 130 = 1790 and X at width - 100; both are floored at 0.
				float newX = event.getRawX() + dX;
				float newY = event.getRawY() + dY;

				float buttonSize = mActivity.getResources().getDimension(
						R.dimen.action_button_size);

				if (newX > (screenWidth - buttonSize)) {
					newX = screenWidth - buttonSize;
				} else if (newX < 0) {
					newX = 0;
				}

				if (newY > (screenHeight - (buttonSize * 1.3f))) {
					newY = screenHeight - (buttonSize * 1.3f);
				} else if (newY < 0) {
					newY = 0;
				}
				// Only a change of at least one rounded pixel counts as a move, so a press with
				// slight jitter still ends as a tap.
				if (Math.round(view.getX()) != Math.round(newX)
						|| Math.round(view.getY()) != Math.round(newY)) {
					lastAction = MotionEvent.ACTION_MOVE;

					view.setX(newX);
					view.setY(newY);
					view.invalidate();
					notifyMainActionPositionChanged();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			playAnimationClickUp();
			// The release is checked against the trash first; a drop there hides the button and
			// clears shouldStickToWall, so the goToWall below then does nothing.
			notifyMainActionRelease();
			// A tap opens or closes the action group at the button's position, while a drag snaps
			// the button to a wall.
			if (lastAction == MotionEvent.ACTION_DOWN) {
				moveActionGroup(view.getX(), view.getY());
			} else if (lastAction == MotionEvent.ACTION_MOVE) {
				goToWall(screenWidth, screenHeight);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops nothing: the trash and its magnetism go, and a drag still
			// ends on a wall.
			playAnimationClickUp();
			releaseMagnetismFromTrash();
			setTrashActionVisibility(View.GONE);
			if (lastAction == MotionEvent.ACTION_MOVE) {
				goToWall(screenWidth, screenHeight);
			}
			break;
		default:
			// Other actions are not consumed and skip the relayout below.
			return false;
		}
		// Each consumed event brings the overlay back to the front and lays it out again so the
		// moved views are redrawn above other content.
		mRootView.bringChildToFront(mActionRootView);
		mActionRootView.requestLayout();
		mActionRootView.invalidate();
		return true;
	}

	/**
	 * Does nothing when shouldStickToWall is false. Example: width 1080, button X 700 and width
	 * 150; 700 is not below 540, so newX = 1080 - 150 = 930 and horizontalWallPos = -1. Y is kept
	 * but capped at screenHeight - buttonSize, so 1800 on a 1920 display with size 150 becomes
	 * 1770.
	 */
	private void goToWall(float screenWidth, float screenHeight) {
		CfgIsdk.LogCfgIsdk("RBB-2");
		if (shouldStickToWall) {
			boolean atLeft = mainAction.getX() < screenWidth / 2;
			float newX = (atLeft) ? 0 : screenWidth - mainAction.getWidth();
			float buttonSize = mActivity.getResources().getDimension(R.dimen.action_button_size);
			if (newX == 0) {
				horizontalWallPos = 1;
			} else {
				horizontalWallPos = -1;
			}
			// Keep the current height, only clamped above the bottom edge
			float newY = mainAction.getY();
			if (newY > screenHeight - buttonSize) {
				newY = screenHeight - buttonSize;
			}
			if (newY == 0) {
				verticalWallPos = 1;
			} else {
				verticalWallPos = -1;
			}

			ILog.d(TAG, "GOTOWALL. X: " + mainAction.getX() + ", Y: " + mainAction.getY() + ", w: " + screenWidth + ", h: " + screenHeight + ", m: " + (screenWidth / 2) + ", nX: " + newX + ", nY: " + newY);

			// The snap is animated to the computed point, and an open group is closed at that
			// target rather than at the old position.
			moveAnimator.start(mainAction, newX, newY);

			if (mActionGroup.isVisible()) {
				mActionGroup.hideActions(newX, newY);
			}
		}
	}

	/**
	 * An open group is always closed; otherwise it opens with a direction chosen from
	 * mLayoutOrientation, and the axis not in use gets 0.
	 */
	private void moveActionGroup(float aX, float aY) {

		if (mActionGroup.isVisible()) {
			mActionGroup.hideActions(aX, aY);
		} else if(mLayoutOrientation == LinearLayout.HORIZONTAL) {
			mActionGroup.displayActions(aX, aY, horizontalWallPos, 0);
		} else if (mLayoutOrientation == LinearLayout.VERTICAL) {
			mActionGroup.displayActions(aX, aY, 0, verticalWallPos);
		} else {
			mActionGroup.displayActions(aX, aY, horizontalWallPos, verticalWallPos);
		}
	}

	private void playAnimation() {
		CfgIsdk.LogCfgIsdk("RBB-6");
		if (!mainAction.isInEditMode()) {
			final AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity,
					R.animator.action_appear);
			animator.setTarget(mainAction);
			animator.start();
		}
	}

	private void playAnimationClickDown() {
		CfgIsdk.LogCfgIsdk("RBB-7");
		if (!mainAction.isInEditMode()) {
			final AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity,
					R.animator.action_down_click);
			animator.setTarget(mainAction);
			animator.start();
		}
	}

	private void playAnimationClickUp() {
		CfgIsdk.LogCfgIsdk("RBB-8");
		if (!mainAction.isInEditMode()) {
			final AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity,
					R.animator.action_up_click);
			animator.setTarget(mainAction);
			animator.start();
		}
	}

	/**
	 * Shared helper for the trash animations, skipped in the layout editor like the main button's
	 * animations.
	 */
	private void playAnimation(View v, int resourceId) {
		if (!v.isInEditMode()) {
			final AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity,
					resourceId);
			animator.setTarget(v);
			animator.start();
		}
	}

	void applyMagnetismToTrash() {
		if (!magnetismApplied) {
			magnetismApplied = true;
			playAnimation(trashAction, R.animator.trash_appear_magnetism);
		}
	}

	void vibrate() {
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATION_DURATION_IN_MS);
	}

	void releaseMagnetismFromTrash() {
		if (magnetismApplied) {
			magnetismApplied = false;
			playAnimation(trashAction, R.animator.trash_hide_magnetism);
		}

	}

	/**
	 * Animates only when attached and when the visibility actually changes, so the repeated calls
	 * on every move play the appear animation once; the visibility itself is applied in every
	 * case.
	 */
	void setTrashActionVisibility(int visibility) {
		if (attachedToWindow && visibility != trashAction.getVisibility()) {
			if (visibility == View.VISIBLE) {
				playAnimation(trashAction, R.animator.trash_appear);
			} else {
				playAnimation(trashAction, R.animator.trash_hide);
			}
		}

		trashAction.setVisibility(visibility);
	}

	/**
	 * Called for each position change of a drag: it shows the trash, then either pulls the button
	 * onto it or releases the magnetism. The vibration fires on every call while over the trash,
	 * whereas magnetismApplied limits the trash animation to once.
	 */
	public void notifyMainActionPositionChanged() {
		if (trashAction != null) {
			setTrashActionVisibility(View.VISIBLE);

			if (checkIfMainActionIsOverTrash()) {
				applyMagnetismToTrash();

				vibrate();

				applyTrashMagnetismToMainAction();
			} else {
				releaseMagnetismFromTrash();
			}
		}
	}

	/**
	 * Centres the main button on the trash using layout positions and measured sizes. Example:
	 * trash left 465 and width 150 give a centre of 540, so a 150 wide button is placed at X 465.
	 */
	private void applyTrashMagnetismToMainAction() {
		CfgIsdk.LogCfgIsdk("RBC");
		int targetX = trashAction.getLeft() + trashAction.getMeasuredWidth()
				/ 2;
		int targetY = trashAction.getTop() + trashAction.getMeasuredHeight()
				/ 2;
		int x = targetX - mainAction.getMeasuredWidth() / 2;
		int y = targetY - mainAction.getMeasuredHeight() / 2;
		mainAction.setX(x);
		mainAction.setY(y);
		mainAction.invalidate();
	}

	private boolean checkIfMainActionIsOverTrash() {
		CfgIsdk.LogCfgIsdk("RBB-1");
		// Returns false while the trash is hidden, so a release before any move never counts as a
		// drop.
		if (trashAction.getVisibility() != View.VISIBLE) {
			return false;
		}

		// The drop zone is the trash box grown by half its size on every side, and the whole
		// button must fit inside it. Example: trash left 465 and width 150 give X from 390 to 690,
		// so a 150 wide button needs its left edge between 390 and 540.
		int minTrashMarginX = trashAction.getMeasuredWidth() / 2;
		int minTrashMarginY = trashAction.getMeasuredHeight() / 2;
		int minTrashX = trashAction.getLeft() - minTrashMarginX;
		int maxTrashX = trashAction.getLeft()
				+ trashAction.getMeasuredWidth() + minTrashMarginX;
		int minTrashY = trashAction.getTop() - minTrashMarginY;
		int maxTrashY = trashAction.getTop()
				+ trashAction.getMeasuredHeight() + minTrashMarginY;

		boolean isOverTrash = false;

		int widthBubble = mainAction.getMeasuredWidth();
		int heightBubble = mainAction.getMeasuredHeight();

		float bubbleLeft = mainAction.getX();
		float bubbleRight = bubbleLeft + widthBubble;
		float bubbleUp = mainAction.getY();
		float bubbleDown = bubbleUp + heightBubble;

		if (bubbleLeft >= minTrashX && bubbleRight <= maxTrashX
				&& bubbleUp >= minTrashY && bubbleDown <= maxTrashY) {
			isOverTrash = true;
		}
		return isOverTrash;
	}

	/**
	 * Hides the button when it is released over the trash, and hides the trash in every case.
	 */
	public void notifyMainActionRelease() {
		if (trashAction != null) {

			if (checkIfMainActionIsOverTrash()) {
				shouldStickToWall = false;
				hide();
			}
			setTrashActionVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the same content child as init and removes the whole overlay from it.
	 */
	public void onDestroy() {
		ViewGroup root = (ViewGroup) ((ViewGroup) mActivity
				.findViewById(android.R.id.content)).getChildAt(0);
		root.removeView(mActionRootView);
	}
	

}
