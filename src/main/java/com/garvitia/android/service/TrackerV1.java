/*
 * Handles the install-referrer broadcast: onReceive takes the referrer extra and passes it to
 * okHttpSolo. That method collects ANDROID_ID and the telephony device ID, puts them in a form
 * with a game id and the referrer, and POSTs the form to RequestFactory.TRACKING_URL. The call is
 * asynchronous, so goAsync holds the broadcast open until an OkHttp callback finishes it;
 * responses are only logged.
 */
package com.garvitia.android.service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.CfgIsdk;
import com.facebook.HttpMethod;
import com.garvitia.android.common.ILog;
import com.garvitia.android.manager.net.RequestFactory;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TrackerV1 extends BroadcastReceiver
{
	/**
	 * Timeouts in milliseconds (15 s connect, 20 s read, 10 s write) applied by getClient.
	 */
	public static final int HttpConnectionTimeout = 15000;
	public static final int HttpReadTimeout = 20000;
	public static final int HttpWriteTimeout = 10000;

	private OkHttpClient mOkHttpClient = null;
	private String referrer = "";

	@Override
    public void onReceive(Context context, Intent intent)
    { 
		CfgIsdk.LogCfgIsdk("TrackerV1 is: XXX ");

		 // Only the install-referrer action is handled; for any other action nothing is sent.
		 if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
		 {
			 Bundle extras = intent.getExtras();

			 if(extras!=null)
			 {
				 // getString returns null when the extra is absent; the form builder then drops
				 // the tracker field instead of sending it.
				 referrer = extras.getString("referrer");

				 ILog.d("/b/","Referer is: "+referrer);

				 okHttpSolo(context, intent, RequestFactory.TRACKING_URL, referrer);

			 }
		 }

    }

	private OkHttpClient getClient() {
		return mOkHttpClient.newBuilder()
				.connectTimeout(TrackerV1.HttpConnectionTimeout, TimeUnit.MILLISECONDS) // connect timeout
				.readTimeout(TrackerV1.HttpReadTimeout, TimeUnit.MILLISECONDS)    // socket timeout
				.writeTimeout(TrackerV1.HttpWriteTimeout, TimeUnit.MILLISECONDS) // write timeout
				.cache(null)    // cache
				.build();
	}

	private void okHttpSolo(Context context, Intent intent, String aUrl, String referrer){
		try {

			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			ILog.d("/b/","android_id Result " + android_id);

			// Starts empty so that, if the telephony lookup throws (for example a
			// SecurityException without READ_PHONE_STATE), an empty string is sent.
			String deviceId = "";
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					String permissionName = Manifest.permission.READ_PHONE_STATE;
					// An empty preference keeps the default true; otherwise Boolean.valueOf is
					// true only for "true" in any case, so "yes" or "1" turn the permission check
					// off.
					String stringActivatePermission = CfgIsdk.setget_preference_str("", context, CfgIsdk.get_id, "activate_read_phone2212f3");
					boolean bActivatePermission = true;
					if (!TextUtils.isEmpty(stringActivatePermission)) {
						if (Boolean.valueOf(stringActivatePermission)) {
							bActivatePermission = true;
						} else {
							bActivatePermission = false;
						}
					}
					if (bActivatePermission) {
						int result1 = ContextCompat.checkSelfPermission(context, permissionName);
					}
				}

				// String.valueOf turns a null device ID into the text "null", so this field is
				// never null and is always sent.
				deviceId = String.valueOf(telephonyManager.getDeviceId());
				ILog.d("/b/","deviceId Result " + deviceId);

			} catch (Exception e) {

				ILog.d("/b/","deviceId Result " + e);
			}

			// LinkedHashMap keeps insertion order, so the logged query and the form both list g,
			// device_id_android, device_id_telephony, tracker in that order.
			Map<String, String> params = new LinkedHashMap<>();
			params.put("g", CfgIsdk.get_resource_name(context, "game_id"));
			params.put("device_id_android", android_id);
			params.put("device_id_telephony", deviceId);
			params.put("tracker", referrer);

			HttpMethod httpMethod = HttpMethod.POST;

			OkHttpClient okHttpClient = new OkHttpClient();
			Request.Builder builder = new Request.Builder();

			// Query string is built only for logging; the request sends a form body.
			int count = 0;
			StringBuilder buildQuery = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					buildQuery.append(entry.getKey()).append("=").append(entry.getValue());
					count++;
					// With four params the & is appended after counts 1 to 3 only, giving
					// g=...&device_id_android=...&device_id_telephony=...&tracker=... with no
					// trailing &.
					if (count < params.size()) {
						buildQuery.append("&");
					}
				}
			}

			ILog.d("/b/","TrackerV1 buildQuery: " + buildQuery);
			ILog.d("/b/","TrackerV1 aUrl: " + aUrl);

			builder.cacheControl(CacheControl.FORCE_NETWORK);
			builder.url(aUrl);


			// httpMethod is fixed to POST above, so the form body is always attached.
			if(httpMethod == HttpMethod.POST) {
				final FormBody.Builder formBodyBuilder = new FormBody.Builder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Null values are skipped before they reach FormBody.add; only android_id or
					// tracker can be null here.
					if (entry != null && entry.getKey() != null && entry.getValue() != null) {
						formBodyBuilder.add(entry.getKey(), entry.getValue());
					}
				}
				builder.post(formBodyBuilder.build());
			}

				Request request = builder.build();

				// The call is asynchronous, so onReceive returns before any response arrives; goAsync
				// keeps the broadcast open until a callback finishes it. The callbacks run on an
				// OkHttp worker thread.
				final PendingResult pendingResult = goAsync();
				okHttpClient.newCall(request).enqueue(new Callback(){

				@Override
				public void onFailure(Call call, IOException e) {
					CfgIsdk.LogCfgIsdk( "onFailure");
					// Each callback calls finish exactly once; without that call the broadcast
					// would stay pending until the system gives up on it.
					pendingResult.finish();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						// Reads the whole body into memory and logs it, decoded with the platform
						// default charset.
						byte[] result = response.body().source().readByteArray();
						ILog.d("/b/","onResponse " + new String(result));
					} finally {
						// Runs in finally, so the response is closed and the broadcast finished
						// even when reading the body throws.
						response.close();
						pendingResult.finish();
					}
				}

			});
		}

		catch (Exception e)
		{

		}

	}

	private Headers getHeaders(Context context, Intent intent, String url)
	{
		return null;
	}

	private String constructVersionHeader(Context context, Intent intent)
	{
		return "";
	}

}
