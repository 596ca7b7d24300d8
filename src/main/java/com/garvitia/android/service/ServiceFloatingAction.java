package com.garvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;

/**
 * The floating button drawn over the game while this service runs. A tap opens the floating
 * menu; a drag moves the button. Its place is kept in "xs324g" (distance from the nearer side
 * wall), "ys324g" (distance from the top) and "lefts324g" (true when the left wall is the nearer),
 * so it comes back there, on the same side after a rotation, the next time the service starts. With "mfl673r" at 1
 * (Garvitia.Floating_FullScreen) it is laid out over the whole screen, status bar included.
 */
public class ServiceFloatingAction extends Service implements View.OnTouchListener {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private TextView mFloatingView;
	private boolean mLeft;

	// Touch state: the raw point and window position at ACTION_DOWN, and whether it became a drag.
	private float mDownX, mDownY;
	private int mStartX, mStartY;
	private boolean mMoved;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mLeft = Boolean.valueOf(CfgIsdk.setget_preference_str("false", this, CfgIsdk.get_id, "lefts324g"));
		int mode = Integer.valueOf(CfgIsdk.setget_preference_str("0", this, CfgIsdk.get_id, "mfl673r"));

		int size = (int) getResources().getDimension(R.dimen.action_button_size);
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		if (mode == Garvitia.Floating_FullScreen) {
			flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		}
		mParams = new WindowManager.LayoutParams(size, size, type, flags, PixelFormat.TRANSLUCENT);
		mParams.gravity = Gravity.TOP | (mLeft ? Gravity.LEFT : Gravity.RIGHT);
		mParams.x = Integer.valueOf(CfgIsdk.setget_preference_str("0", this, CfgIsdk.get_id, "xs324g"));
		mParams.y = Integer.valueOf(CfgIsdk.setget_preference_str("0", this, CfgIsdk.get_id, "ys324g"));

		mFloatingView = new TextView(this);
		mFloatingView.setText(R.string.gv_menu);
		mFloatingView.setTextColor(Color.WHITE);
		mFloatingView.setGravity(Gravity.CENTER);
		mFloatingView.setBackgroundResource(R.drawable.gv_floating_bg);
		mFloatingView.setOnTouchListener(this);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWindowManager.addView(mFloatingView, mParams);

		// Read by Garvitia.resumeFloatingAction: the button is restarted on the next resume.
		CfgIsdk.setget_preference_str("true", this, CfgIsdk.set_id, "st88art");
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mStartX = mParams.x;
			mStartY = mParams.y;
			mMoved = false;
			return true;

		case MotionEvent.ACTION_MOVE:
			float moveX = event.getRawX() - mDownX;
			float moveY = event.getRawY() - mDownY;
			int slop = ViewConfiguration.get(this).getScaledTouchSlop();
			if (mMoved || Math.abs(moveX) > slop || Math.abs(moveY) > slop) {
				mMoved = true;
				// With right gravity x counts from the right edge, so a move right lowers it.
				mParams.x = Math.max(0, mStartX + Math.round(mLeft ? moveX : -moveX));
				mParams.y = Math.max(0, mStartY + Math.round(moveY));
				mWindowManager.updateViewLayout(mFloatingView, mParams);
			}
			return true;

		case MotionEvent.ACTION_UP:
			if (mMoved) {
				savePlace();
			} else {
				Garvitia.floatingActionActivity(this);
			}
			return true;

		default:
			return false;
		}
	}

	/**
	 * Measures the button's place from the wall nearer its centre and stores it; the button does
	 * not move.
	 */
	private void savePlace() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int left = mLeft ? mParams.x : screenWidth - mParams.x - mParams.width;
		mLeft = left + mParams.width / 2 < screenWidth / 2;
		mParams.gravity = Gravity.TOP | (mLeft ? Gravity.LEFT : Gravity.RIGHT);
		mParams.x = mLeft ? left : screenWidth - left - mParams.width;
		mWindowManager.updateViewLayout(mFloatingView, mParams);

		CfgIsdk.setget_preference_str(String.valueOf(mParams.x), this, CfgIsdk.set_id, "xs324g");
		CfgIsdk.setget_preference_str(String.valueOf(mParams.y), this, CfgIsdk.set_id, "ys324g");
		CfgIsdk.setget_preference_str(String.valueOf(mLeft), this, CfgIsdk.set_id, "lefts324g");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWindowManager.removeView(mFloatingView);
	}
}
