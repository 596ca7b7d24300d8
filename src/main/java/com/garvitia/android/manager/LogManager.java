/*
 * Sends two kinds of log posts for the last stored user. One reports a game transaction; its
 * server answer is reduced to a code and a message for an optional listener. The other reports
 * that a push notification was opened; its answer is only written to the debug log. The user id is
 * read from the stored preferences on every call, and the request layer delivers each answer on
 * the main thread.
 */
package com.garvitia.android.manager;

import android.app.Activity;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.BaseResponse;

/**
 * Log requests: transactions the game reports and opened push notifications.
 */
public class LogManager {

    private static LogManager mSingletonInstance;

    private final String TAG = "Indo.LM";

    /**
     * Created lazily on the first call; the instance holds no state besides its tag.
     */
    public static LogManager getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new LogManager();
        }
        return mSingletonInstance;
    }

    /**
     * The listener, when given, gets 1 when the server recorded the transaction, else -1 with the
     * message.
     */
    public void doLogTransaction(final Activity aActivity, String aDatetime, String aPaymentGateway, String aCurrency,
                                 String aServerId, String aInGameName, String aOrderId, String aTotalAmount,
                                 final AuthenticationListener aListener) {
        // An empty string is sent when no user has been stored.
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        RequestFactory.getInstance(aActivity).postLogTransactionRequest(userId, aDatetime, aPaymentGateway, aCurrency,
                aServerId, aInGameName, aOrderId, aTotalAmount, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                // A null result means the response is fit to parse; any other result is kept as
                // the message and the code stays -1.
                String message = Util.validateResponse(aActivity, aStatusCode, aResponse);
                // Only a parsed response with status 1 raises this to 1; every other path reports
                // -1.
                int errorCode = -1;
                if (message == null) {
                    BaseResponse response = ResponseParser.ToResponse(aResponse, BaseResponse.class);
                    // Reset so that a parsed answer with no error text reaches the listener as an
                    // empty message; for example, status 1 without error data gives (1, null, "").
                    message = "";
                    if (response == null) {
                        // A body that does not parse into a BaseResponse is reported as a failed
                        // connection with code -1.
                        message = aActivity.getString(R.string.connection_failed);
                    } else {
                        if (response.getStatus() == 1) {
                            errorCode = 1;
                        }
                        // Server error text replaces the message even when the status is 1.
                        if (response.getErrorDataResponse() != null && response.getErrorDataResponse().getMessage() != null) {
                            message = response.getErrorDataResponse().getMessage();
                        }
                    }
                }
                ILog.d(TAG, "doLogTransaction - errorCode: " + errorCode + ", message: " + message);
                if (aListener != null) {
                    aListener.onAuthenticated(errorCode, null, message);
                }
            }
        });
    }

    public void doLogPushNotificationOpen(Activity aActivity, String aAdsId, String aImageUrl) {
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        RequestFactory.getInstance(aActivity).postLogPushNotificationOpenRequest(userId, aAdsId, aImageUrl, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                ILog.d(TAG, "doLogPushNotificationOpen - status: " + aStatusCode);
            }
        });
    }
}
