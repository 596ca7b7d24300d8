/*
 * Receives the SHOW_NOTIFICATION broadcast and posts a notification built from the intent's id,
 * title and content extras through AxonSystemHelper.
 */
package com.garneto.axonlib.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.jni.AxonSystemHelper;

/**
 * 本地推送 显示推送通知
 */
public class NotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action is null-checked before equals, and any other action is ignored.
		if (action!=null && action.equals(AxonHelperConstant.Action.SHOW_NOTIFICATION)) {
			// A missing id falls back to -1, which is then used for both the cancel and the post.
			int notificationId = intent.getIntExtra("notificationId",-1);
			boolean repeat     = intent.getBooleanExtra("repeat", false);
			if (repeat) {
				//重复通知的就要先移除掉
				// only the shown one: _removeNotification would also cancel the repeating alarm
				((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
			}
			String title = intent.getStringExtra("title");
			String content = intent.getStringExtra("content");
			AxonSystemHelper.showNotification(context,notificationId,title,content);
		}
	}
	
}
