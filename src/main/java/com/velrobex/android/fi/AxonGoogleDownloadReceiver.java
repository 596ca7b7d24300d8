/*
 * Restarts the expansion-file download service when the downloader's alarm fires. It leaves the
 * decision to DownloaderClientMarshaller and names AxonGoogleDownloadService as the service to
 * start.
 */
package com.velrobex.android.fi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AxonGoogleDownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, AxonGoogleDownloadService.class);
		} catch (PackageManager.NameNotFoundException e) {
			// A NameNotFoundException is only printed and not rethrown, so the broadcast ends
			// normally.
			e.printStackTrace();
		}
	}

}
