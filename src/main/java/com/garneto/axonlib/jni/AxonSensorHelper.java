/*
 * Streams accelerometer or rotation-vector readings to native code. startSensor and stopSensor
 * post messages to mSensorHandler, whose handler registers or unregisters a single
 * SensorEventListener and records hasStarted. resumeSensor and pauseSensor register or drop the
 * listener directly and leave hasStarted as it is. All state is static and shared: mType chooses
 * the sensor, and lastUpdateTime limits callbacks to one per 33 ms. init reads the display
 * orientation from AxonBaseActivity.gActivity, which the accelerometer path uses to swap axes.
 */
package com.garneto.axonlib.jni;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.base.AxonBaseActivity;

public class AxonSensorHelper {
    static SensorEventListener mSensorListener;
    static int mNaturalOrientation;
    static long lastUpdateTime = 0;
    /**
     * Changed only when a handler message runs, not when start or stop is called.
     */
    static boolean hasStarted;
    /**
     * -1 means no sensor is selected; stopSensor sets it back to -1.
     */
    static int mType = -1;
    static Handler mSensorHandler;
    static final int START_SENSOR = 1;
    static final int STOP_SENSOR = 2;
    
    static {
        // The no-argument Handler binds to the looper of the thread that first loads this class,
        // so registration work runs there.
        mSensorHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case START_SENSOR:
	                _startSensor();
	                hasStarted = true;
					break;
				case STOP_SENSOR:
	                _stopSensor();
	                hasStarted = false;
					break;
				}
			}
        	
        };
	}
    
    public static void init() {
    	hasStarted = false;
        Display display    = ((WindowManager) AxonBaseActivity.gActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Stores the display rotation at init time; any non-zero value makes the accelerometer
        // path swap axes.
        mNaturalOrientation = display.getOrientation();
    }
    
    public static void resumeSensor() {
    	// A resume only re-registers if a start has run and no stop has followed.
    	if (hasStarted) {
            _startSensor();
		}
    }

    public static void pauseSensor() {
        _stopSensor();
    }

    public static void startSensor(int type) {
    	LogUtils.d("type == " + type);
    	
    	//切换type时先stop
    	if (!hasStarted || mType != type) {
    		// Calling again with the same type while started does nothing. A new type drops the
    		// current listener and posts a fresh start.
    		mType = type;
        	_stopSensor();
        	mSensorHandler.sendEmptyMessage(START_SENSOR);
            // Reset so the first event after a start passes the 33 ms check.
            lastUpdateTime = 0;
		}
    }
    
    private static void _startSensor() {
        // A listener still registered (a second start, or a resume without a pause) is let go first.
        _stopSensor();
        SensorManager sensorManager = getSensorManager();
        Sensor sensor = null;
        // A type other than TYPE_ACC or TYPE_ROTATING leaves sensor null, so only the error is
        // logged.
        if (mType == AxonHelperConstant.SensorConst.TYPE_ACC) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}else if (mType == AxonHelperConstant.SensorConst.TYPE_ROTATING){
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		}
        if (sensor == null) {  
        	LogUtils.e("初始化传感器失败！");
		}else {
			
	        mSensorListener = new SensorEventListener() {

				@Override
				public void onSensorChanged(SensorEvent sensorEvent) {
					long nowTime = System.currentTimeMillis();
					// 限制回调频率
					if (nowTime - lastUpdateTime < 33L) {
						return;
					}
					
					switch (sensorEvent.sensor.getType()) {
					case Sensor.TYPE_ACCELEROMETER:
						processAcceleromter(sensorEvent);
						break;
					case Sensor.TYPE_ROTATION_VECTOR:
						processOrientation(sensorEvent);
						break;
					default:
						break;
					}
					// Updated only for events that passed the check, so dropped events do not push
					// the window forward.
					lastUpdateTime = nowTime;
				}
				
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
					
				}
			};
            sensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);  
		}
        
    }

	protected static void processOrientation(SensorEvent sensorEvent) {
		// A new array per event keeps a queued GL-thread runnable from seeing values from a later
		// event.
		final float quaternion[] = new float [4];
		SensorManager.getQuaternionFromVector(quaternion, sensorEvent.values);
		
		AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				// quaternion 为 (w, x, y, z)，按 (x, y, z, w) 传给native
				AxonSensorHelper.nativeSensorResultCallback(AxonSensorHelper.mType, quaternion[1], quaternion[2], quaternion[3], quaternion[0]);
			}
		});
		
	}

	protected static void processAcceleromter(SensorEvent sensorEvent) {
        float fx = sensorEvent.values[0];  
        float fy = sensorEvent.values[1];  
        float fz = sensorEvent.values[2];
        
		int screenOrientation = AxonBaseActivity.gActivity.getResources().getConfiguration().orientation;
		// With a non-zero natural orientation, a reading of (1, 2) becomes (-2, 1) in landscape
		// and (2, -1) in portrait. With orientation 0 it passes through unchanged.
		if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE && mNaturalOrientation != 0){
			float temp = fx;
			fx = -fy;
			fy = temp;
		}else if(screenOrientation == Configuration.ORIENTATION_PORTRAIT && mNaturalOrientation != 0){
			float temp = fx;
			fx = fy;
			fy = -temp;
		}
		
		// The last slot is 0 here, where the rotation path sends the quaternion's w.
		nativeSensorResultCallback(mType, fx, fy, fz, 0);
	}

	public static void stopSensor() {
        mSensorHandler.sendEmptyMessage(STOP_SENSOR);
        // The type and throttle are reset at once, before the posted stop message runs.
        lastUpdateTime = 0;
        mType = -1;
    }
    
    private static void _stopSensor() {
        // Does nothing when no listener is registered, so it can be called repeatedly.
        if(mSensorListener != null) {
            getSensorManager().unregisterListener(mSensorListener);
            mSensorListener = null;
        }
    }
    
    static SensorManager getSensorManager(){
        return (SensorManager) AxonBaseActivity.gActivity.getSystemService(Context.SENSOR_SERVICE);
    }
    
    public static native void nativeSensorResultCallback(final int sensorType, final float fwValue, final float fxValue, final float fyValue, final float fzValue);
}
