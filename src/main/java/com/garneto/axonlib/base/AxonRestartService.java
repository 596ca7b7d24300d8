/*
 * Relaunches an app after a delay. Each start command reads a delay and a package name from the
 * intent extras and shows a toast. After the delay it starts that package's launch activity as a
 * new task, then stops itself.
 */
package com.garneto.axonlib.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.garneto.axonlib.AxonUtils;

/**服务重启
 */
public class AxonRestartService extends Service{

	private String PackageName; 
	private static long stopDelayed = 2000L;
	private Handler mHandler = new Handler();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent returns before anything is scheduled, so no relaunch follows.
		if (intent == null) {
			return START_STICKY_COMPATIBILITY;
		}
		// The delay becomes 1000 ms when the extra is missing, so the 2000 ms starting value is
		// overwritten on every start that carries an intent.
		stopDelayed = intent.getLongExtra("Delayed", 1000L);
		PackageName = intent.getStringExtra("PackageName");
		
		AxonUtils.showToast(this, "游戏将重启,请稍等");
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent i = getPackageManager().getLaunchIntentForPackage(PackageName);
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(i);
		        stopSelf();
			}
		}, stopDelayed);
		
		return super.onStartCommand(intent, flags, startId);
		
		
	}
	

}
