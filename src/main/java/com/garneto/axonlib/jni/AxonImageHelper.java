/*
 * Bridges native requests for screenshots and image crops to Android. The public entry points
 * check external storage, then post a message to mImageHandler so that _cropImage or
 * _takeScreenshot runs on the handler's thread. Crop results come back through
 * onAlbumChooseResult, onCameraResult and cropImageFromFile. Each outcome reaches native code
 * through the two callback bridges, which move the call onto the GL thread. mCropSize is shared
 * between a request and its later result handlers, so a result is cropped to the size of the most
 * recent request.
 */
package com.garneto.axonlib.jni;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.image.AxonImageCropper;
import com.garneto.axonlib.opengl.AxonRenderer;

import java.io.IOException;

public class AxonImageHelper {
	
	/**
	 * Set to 100 by init and used for both sides of the crop.
	 */
	static int mCropSize;

	static final int IMAGE_CODE_SCREENSHOT = 1;
	static final int IMAGE_CODE_CROP = 2;
	
	/**
	 * arg1 and arg2 carry the source type and size for a crop, or the width and height for a
	 * screenshot.
	 */
	static Handler mImageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMAGE_CODE_SCREENSHOT:
				_takeScreenshot(msg.arg1, msg.arg2);
				break;
			case IMAGE_CODE_CROP:
				_cropImage(msg.arg1);
				break;
			}
		}
	};
	
	public static void init() {
		mCropSize = 100;
	}
	
    public static void cropImage(int type, int cropSize){   //1 相册  2 相机
    	
    	// Reports FAILED_SDCARD at once if storage is not mounted. Otherwise the size is stored for
    	// both sides, giving a square crop.
    	if (!checkMountedState()) {
			nativeCropCallbackBridge(AxonHelperConstant.ImageConst.FAILED_SDCARD);
			return;
		}
    	
    	mCropSize = cropSize;
        AxonRenderer.sCropWidth = cropSize;
        AxonRenderer.sCropHeight = cropSize;
        
		// The handler reads only arg1, the source type; the size is already stored in mCropSize.
		Message msg = mImageHandler.obtainMessage(IMAGE_CODE_CROP, type, cropSize);
		mImageHandler.sendMessage(msg);
    }
    
	public static void _cropImage(int type) {
		// Any type other than 1 or 2 does nothing, and no callback is sent.
		if (type == 1) {
			AxonImageCropper.fromAlbum(AxonBaseActivity.gActivity);
		}else if (type == 2) {
			AxonImageCropper.fromCamera(AxonBaseActivity.gActivity);
		}
	}
	

	public static void takeScreenshot(int width, int height) {

		if (!checkMountedState()) {
			nativeScreenShotCallbackBridge(AxonHelperConstant.ImageConst.FAILED_SDCARD);
			return;
		}

		Message msg = new Message();
		msg.what = IMAGE_CODE_SCREENSHOT;
		msg.arg1 = width;
		msg.arg2 = height;
		mImageHandler.sendMessage(msg);
	}

	//主线程里调用
	public static void _takeScreenshot(int width, int height) {

		// Any earlier file at the screenshot path is deleted. The capture is left to the renderer,
		// which sees isScreenshot set together with the requested size.
		String screenshotPath = AxonUtils.concatFilePath(AxonBaseActivity.gActivity, AxonHelperConstant.ImageConst.SCREENSHOT_FILENAME);
		AxonUtils.deleteFile(screenshotPath);
		AxonUtils.DEBUG("takeScreenShot        "+ screenshotPath + "  width  " + width +"   height  " + height);

		AxonBaseActivity.gActivity.mAxonSurfaceView.mRenderer.isScreenshot = true;
		AxonRenderer.sScreenshotWidth = width;
		AxonRenderer.sScreenshotHeight = height;
	}
	
    public static void onAlbumChooseResult(Intent data){
    	// Null result data reports FAILED_SYSTEM and no crop starts.
    	if (data == null) {
    		LogUtils.d("no data");
        	AxonImageHelper.nativeCropCallbackBridge(AxonHelperConstant.ImageConst.FAILED_SYSTEM);
			return;
		}else{
	    	LogUtils.d("相册，开始裁剪");
	    	Uri uri = data.getData();	 
	    	// The picked image's URI is cropped to mCropSize on both sides.
	    	AxonImageCropper.requestCrop(AxonBaseActivity.gActivity, uri, mCropSize, mCropSize);
		}
    }
    
    public static void onCameraResult(Intent data){
    	LogUtils.d("相机, 开始裁剪" + "  " +AxonHelperConstant.ImageConst.TEMP_CROP_FILEPATH);
    	// The camera result data is not read; the URI held in AxonImageCropper.imageUri is cropped
    	// instead.
    	AxonImageCropper.requestCrop(AxonBaseActivity.gActivity, AxonImageCropper.imageUri, mCropSize, mCropSize);
    }
    
    public static Bitmap cropImageFromFile(Intent data){
        LogUtils.d("相册裁剪成功  " + "size " + mCropSize);
        LogUtils.d("裁剪以后 [ " + data + " ]");
    	
        // The image is read on the caller's thread. The PNG is written on a worker thread, so the
        // native callback (SUCCESS or FAILED_SYSTEM) arrives after bmp has been returned.
        Bitmap bmp = AxonImageCropper.readImage(AxonBaseActivity.gActivity, mCropSize, mCropSize);
        
        // A failed read reports FAILED_FILE_READ and returns null, and no save thread starts.
        if (bmp == null) {
        	LogUtils.d("相册裁剪失败！！！！！！！！");
		    nativeCropCallbackBridge(AxonHelperConstant.ImageConst.FAILED_FILE_READ);
        	return null;
		}

        // A final copy lets the anonymous runnable capture the bitmap.
        final Bitmap bitmap = bmp;

        new Thread(new Runnable() {
			
			@Override
			public void run() {
		        try {
					AxonUtils.saveBitmap(AxonBaseActivity.gActivity, bitmap, AxonHelperConstant.ImageConst.CROP_FILENAME, true);
					nativeCropCallbackBridge(AxonHelperConstant.ImageConst.SUCCESS);
				} catch (IOException e) {
					nativeCropCallbackBridge(AxonHelperConstant.ImageConst.FAILED_SYSTEM);
				}
			}
		}).start();
		
        return bmp;
    }
    
    public static boolean checkMountedState() {
        String status = Environment.getExternalStorageState();
        String mounted = Environment.MEDIA_MOUNTED;
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as a failure.
        return status.equals(mounted);
    }
    
    public static void nativeCropCallbackBridge(final int result){
    	// The file name sent is always CROP_FILENAME, whatever the result code.
    	AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				AxonImageHelper.nativeCropImageCallback(result, AxonHelperConstant.ImageConst.CROP_FILENAME);
			}
		});
    }
    
    
    public static void nativeScreenShotCallbackBridge(final int result){
    	// The file name sent is always SCREENSHOT_FILENAME, whatever the result code.
    	AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				AxonImageHelper.nativeScreenshotCallback(result, AxonHelperConstant.ImageConst.SCREENSHOT_FILENAME);
			}
		});
    }
    
    
    public static native void nativeCropImageCallback(int resCode, String path);
    public static native void nativeScreenshotCallback(int resCode, String path);
}
