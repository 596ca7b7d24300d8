/*
 * A GLSurfaceView with an OpenGL ES 2 context that forwards lifecycle changes to an attached
 * AxonRenderer and turns Android touch events into calls on static native methods. Touch data is
 * copied into final arrays or locals on the UI thread and handed to queueEvent, so the native
 * calls run on the GL thread in event order. setAxonRenderer installs the renderer and gives it
 * the screen size in landscape form. Pausing switches to render-when-dirty before the superclass
 * pauses, and resuming restores continuous rendering.
 */
package com.garneto.axonlib.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.opengl.AxonRenderer;
import com.garneto.axonlib.phone.PhoneInfoManager;

public class AxonSurfaceView extends GLSurfaceView {
	/**
	 * Null until setAxonRenderer runs, so each lifecycle hook checks it first.
	 */
	public AxonRenderer mRenderer;
	
	public AxonSurfaceView(Context context){
        super(context);
        init();
	}
	
	public AxonSurfaceView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
	}
	
	private void init() {
        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);
    	// 暂停后保留GL Context
        setPreserveEGLContextOnPause(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Continuous rendering is restored before the renderer hears of the resume.
		setRenderMode(RENDERMODE_CONTINUOUSLY);
    	if(mRenderer != null)
    		mRenderer.handleOnResume(this); 

	}
	
	@Override
	public void onPause() {
		if(mRenderer != null){
			// The renderer is told before super.onPause, which pauses the GL thread.
			mRenderer.handleOnPause(this, false);
		}
		
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        
        super.onPause();
	}
	
	public boolean performClick() {
		return super.performClick();
	}
	
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
    	final int allPointNumber = pMotionEvent.getPointerCount();
    	final int[] ids = new int[allPointNumber];
    	final float[] xs = new float[allPointNumber];
    	final float[] ys = new float[allPointNumber];
    	
    	// Only the first 8 pointers are copied, but the arrays keep the full count. With 10
    	// pointers, entries 8 and 9 stay 0 and 0.0f and are sent that way on move and cancel.
    	final int pointerNumber = (allPointNumber >= 8) ? 8 : allPointNumber;

    	for(int c = 0; c < pointerNumber; c ++)
    	{
			ids[c] = pMotionEvent.getPointerId(c);
			xs[c] = pMotionEvent.getX(c);
			ys[c] = pMotionEvent.getY(c);
    	}
    	
        // The mask strips the pointer index bits, so one case covers each kind of action whichever
        // finger caused it.
        switch (pMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_CANCEL:
            queueEvent(new Runnable() {
				
				@Override
				public void run() {
					nativeTouchesCancel(ids, xs, ys);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			
			queueEvent(new Runnable() {
				
				@Override
				public void run() {
					nativeTouchesMove(ids, xs, ys);
				}
			});
			
			break;
		case MotionEvent.ACTION_DOWN:
			// The first finger down counts as a click before it is handled as a touch begin.
			performClick();
		// ACTION_DOWN falls through; its pointer index is 0
		case MotionEvent.ACTION_POINTER_DOWN:{
			final int idDown;
			final float xDown;
			final float yDown;
			
			// The pointer index sits above ACTION_POINTER_ID_SHIFT. For example, action 0x0105, a
			// second finger down, shifted by 8 gives index 1.
			int pointerIndex = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			idDown = pMotionEvent.getPointerId(pointerIndex);
			xDown = pMotionEvent.getX(pointerIndex);
			yDown = pMotionEvent.getY(pointerIndex);
			
			queueEvent(new Runnable() {
				
				@Override
				public void run() {
					nativeTouchesBegin(idDown, xDown, yDown);
				}
			});
			break;
		}		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:{
			final int idPointerUp;
			final float xPointerUp;
			final float yPointerUp;
			// For POINTER_UP the lifted finger comes from the index bits. For the final ACTION_UP
			// only one pointer remains, so index 0 and the copied xs[0] and ys[0] are used.
			if((pMotionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP){
				final int pointUpIndex = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				idPointerUp = pMotionEvent.getPointerId(pointUpIndex);
				xPointerUp = pMotionEvent.getX(pointUpIndex);
				yPointerUp = pMotionEvent.getY(pointUpIndex);
			}else{
				idPointerUp = pMotionEvent.getPointerId(0);
				xPointerUp = xs[0];
				yPointerUp = ys[0];
			}
			
			queueEvent(new Runnable() {
				
				@Override
				public void run() {
					nativeTouchesEnd(idPointerUp, xPointerUp, yPointerUp);
				}
			});
			break;
		}		
		}
        
		// Returns true for every action, including unhandled ones, so the view keeps receiving the
		// rest of the gesture.
		return true;
	}
	
	public void setAxonRenderer(AxonRenderer r) {
		this.mRenderer = r;
		// GLSurfaceView allows setRenderer only once, so this method can be called only once per
		// view.
		setRenderer(r);
		
		// Width and height are swapped so the longer side is the width. A raw 1080x1920 portrait
		// display is reported as 1920x1080.
		DisplayMetrics displayMetricss = PhoneInfoManager.getRawDisplayMetrics(getContext());
		int width = displayMetricss.widthPixels;
		int height = displayMetricss.heightPixels;
		
		int gameWidth  = width;
		int gameHeight = height;
		if (width < height) {
			gameWidth  = height;
			gameHeight = width;
		}
		
		LogUtils.e(String.format("setAxonRenderer gameWidth %d gameHeight %d ", gameWidth, gameHeight) );
		
		mRenderer.setScreenWidthAndHeight(gameWidth, gameHeight);
	}
	
	/**
	 * true gives a TRANSPARENT surface and false a TRANSLUCENT one. Both keep the surface on top
	 * and marked as a media overlay.
	 */
	public void showBottomView(boolean bShow) {

        if(bShow){
            getHolder().setFormat(PixelFormat.TRANSPARENT);
        } else {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
	}
	
    public void handleOnDestroy() {
        if(mRenderer != null) mRenderer.handleOnDestroy(this);
    }
	
	///////////////////////////////////////////////////////////////////////////
    //////////////////////////// NATIVE METHODS ///////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public static native void nativeRender();
	public static native void nativeInit(int width, int height);
	
	public static native void nativeSupportES3(boolean isVersion3);
	
	/**
	 * The touch entry points are private and are reached only through the queued runnables in
	 * onTouchEvent.
	 */
	private static native void nativeTouchesBegin(final int pID, final float pX, final float pY);
	private static native void nativeTouchesEnd(final int pID, final float pX, final float pY);
	private static native void nativeTouchesCancel(final int[] pID, final float[] pX, final float[] pY);
	private static native void nativeTouchesMove(final int[] pID, final float[] pX, final float[] pY);
	public static native void nativeOnPause(final boolean isLockScreen);
	public static native void nativeOnResume();
	public static native void nativeOnDestroy();
	public static native void nativeOnBackPress();
	public static native long nativeGetTimeSinceStartup();
	public static native void nativeCallLua(String cmd, String jsonData, String callBack);

	public static native void nativeProfilerAddTime(long uiTime);
	
	public static native void nativeSetApkPath(String pApkPath);
	
	public static native void nativeInitAssetManager(Object assetManager);
}
