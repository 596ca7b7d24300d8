/*
 * Configures the expansion-file DownloaderService with the key and salt from GoogleConst, and
 * names AxonGoogleDownloadReceiver as the receiver for its alarms.
 */
package com.velrobex.android.fi;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class AxonGoogleDownloadService extends DownloaderService {


	@Override
	public String getPublicKey() {
		return GoogleConst.PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return GoogleConst.SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		// Points the service's alarms at AxonGoogleDownloadReceiver, which in turn names this
		// service.
		return AxonGoogleDownloadReceiver.class.getName();
	}
}
