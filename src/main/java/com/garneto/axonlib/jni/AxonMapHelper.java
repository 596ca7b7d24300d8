/*
 * Groups map and location calls with four native callbacks for move, zoom, rotate and location
 * results. Every Java method here, including onResume and onPause, returns without doing anything.
 */
package com.garneto.axonlib.jni;

public class AxonMapHelper {
	
	public static void queryLocation() {
		
	}
	
	public static void _queryLocation() {
		
	}
	
	public static void zoomMap() {
		
	}
	
	public static void _zoomMap() {
		
	}
	
	public static void moveMap() {
		
	}
	
	public static void _moveMap() {
		
	}
	
	public static void rotateMap() {
		
	}
	
	public static void _rotateMap() {
		
	}
	
	public static void onResume(){
		
	}
	
	public static void onPause(){
		
	}

    public static native void nativeLBSMoveCallback(int movetype, int finger, double lselta, double rselta);
	
    public static native void nativeLBSZoomCallback(int resCode, int zoomlevel);
    
    public static native void nativeLBSRotateCallback(int resCode, float bearing);
    
    /**
     * Reports a result code together with latitude and longitude as doubles.
     */
    public static native void nativeLBSLocationCallback(int resCode, double lat, double lgt);
}
