/*
 * Connects a GLSurfaceView to native rendering code. On surface creation it calls nativeInit with
 * a size that must already have been set through setScreenWidthAndHeight. Each frame it runs
 * nativeRender and feeds frame timing to a native profiler. When isScreenshot is set, it captures
 * the frame that was just drawn. The lifecycle handlers queue native pause, resume and destroy
 * calls onto the GL thread, but only after initialisation has happened.
 */
package com.garneto.axonlib.opengl;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.base.AxonSurfaceView;
import com.garneto.axonlib.jni.AxonImageHelper;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AxonRenderer implements GLSurfaceView.Renderer {
	public static String TAG = AxonRenderer.class.getName();
	int mWidth;
	int mHeight;
	private long mLastTickSwapSeconds;
	private boolean mHasInited = false;
	/**
	 * Volatile because other threads set it, while the GL thread reads it and clears it after one
	 * capture.
	 */
	public volatile boolean isScreenshot;
	public static int sScreenshotWidth;
	public static int sScreenshotHeight;
	public static int sCropWidth;
	public static int sCropHeight;

	@Override
	public void onDrawFrame(GL10 gl) {
		// mLastTickSwapSeconds is reset after each render, so this measures time spent outside
		// nativeRender; if the last render ended at 100 and now is 116, 16 is added.
		long now = AxonSurfaceView.nativeGetTimeSinceStartup();
		AxonSurfaceView.nativeProfilerAddTime(now - mLastTickSwapSeconds);
		mLastTickSwapSeconds = now;
		AxonSurfaceView.nativeRender();
		now = AxonSurfaceView.nativeGetTimeSinceStartup();
		mLastTickSwapSeconds = now;
		
		// This is checked after nativeRender so glReadPixels reads the freshly drawn frame.
		if (isScreenshot) {
            takeScreenshot(gl);
            isScreenshot = false;
        }
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// If setScreenWidthAndHeight was not called first, both sizes are still 0 here.
		AxonSurfaceView.nativeInit(mWidth, mHeight);
		mHasInited = true;
		LogUtils.e(String.format("onSurfaceCreated: width=%d height=%d", mWidth, mHeight));
	}
	
	public void setScreenWidthAndHeight(final int width, final int height) {
        mWidth = width;
        mHeight = height;
    }
	
	
	private void takeScreenshot(GL10 gl) {
        final int width = this.mWidth;
        final int height = this.mHeight;
        int screenshotSize = width * height;
        // Uses 4 bytes per RGBA pixel, so a 1080x1920 surface needs 2,073,600 pixels, or 8,294,400
        // bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
        bb.order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
        int[] pixelsBuffer = new int[screenshotSize];
        bb.asIntBuffer().get(pixelsBuffer);

        // Negative stride starting at the last row flips the image vertically
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixelsBuffer, screenshotSize - width, -width, 0, 0, width, height);

        // Swap the red and blue channels of each RGB565 pixel
        short[] sBuffer = new short[screenshotSize];
        ShortBuffer sb = ShortBuffer.wrap(sBuffer);
        bitmap.copyPixelsToBuffer(sb);
        for (int i = 0; i < screenshotSize; i++) {
            short v = sBuffer[i];
            // In RGB565, bits 11-15 and bits 0-4 trade places while green keeps bits 5-10; for
            // example, 0xF800 becomes 0x001F.
            sBuffer[i] = (short) ((v & 0x1f) << 11 | v & 0x7e0 | (0xf800 & v) >> 11);
        }
        ((Buffer) sb).rewind();
        bitmap.copyPixelsFromBuffer(sb);

        // Saving runs on a new thread so the GL thread is not blocked by file I/O; the native
        // callback receives 1 on success and -1 on IOException.
        new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					AxonUtils.saveBitmap(AxonBaseActivity.gActivity, bitmap, AxonHelperConstant.ImageConst.SCREENSHOT_FILENAME, true);
					AxonImageHelper.nativeScreenShotCallbackBridge(1);
				} catch (IOException e) {
					AxonImageHelper.nativeScreenShotCallbackBridge(-1);
					e.printStackTrace();
				}			
			}
		}).start();

    }

	public void handleOnPause(AxonSurfaceView axonSurfaceView, final boolean bLostGL) {
        // Before onSurfaceCreated has run nativeInit, the native pause call is skipped entirely;
        // otherwise it is queued to run on the renderer's thread.
        if (mHasInited) {
            axonSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                	AxonSurfaceView.nativeOnPause(bLostGL);
                }
            });
        }
    }

    public void handleOnResume(AxonSurfaceView axonSurfaceView) {
        if (mHasInited) {
            axonSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                	AxonSurfaceView.nativeOnResume();
                }
            });
        }
    }

    public void handleOnDestroy(AxonSurfaceView axonSurfaceView) {
        if (mHasInited) {
            axonSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                	AxonSurfaceView.nativeOnDestroy();
                }
            });
        }
    }
}
