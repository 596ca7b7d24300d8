/*
 * Builds and sends every HTTP call to the platform server through one shared OkHttp client. Each
 * public method names a path and its form fields and hands them to post, which adds the game id
 * first and targets API_URL plus the path. send enqueues the call, and deliver moves the result
 * onto the main thread before calling the listener once. A separate static helper builds the web
 * payment page URL from the stored user and product id, and the image fetch bypasses post as a
 * plain GET.
 */
package com.garvitia.android.manager.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.manager.SharedPreferencesManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every call to the platform server. Requests are form posts that carry the game id as "g"; the
 * answer reaches the listener on the main thread with the HTTP status and body (status 0 and an
 * empty body when the request fails).
 */
public class RequestFactory {

    /**
     * Paths are appended directly, so this base must end with a slash: "user/login" becomes the
     * base followed by user/login.
     */
    public static final String API_URL = "http://api.garvitia.example/";
    // The pages below take the game id appended by the caller.
    public static final String CUSTOMER_SERVICE_URL = "http://www.garvitia.example/cs?g=";
    public static final String EVENT_URL = "http://www.garvitia.example/event?g=";
    public static final String EULA_URL = "http://www.garvitia.example/eula?g=";
    public static final String BANNERS_URL = "http://www.garvitia.example/banner?g=";
    public static final String TRACKING_URL = "http://track.garvitia.example/install";
    public static final String WEB_PAYMENT_URL = "http://pay.garvitia.example/pay";

    private final String TAG = "Indo.RF";

    /**
     * Called exactly once per request, on the main thread; status 0 with an empty array means no
     * HTTP response was read.
     */
    public interface MOkHttpListener {
        void OnOkComplete(int aStatusCode, byte[] aResponse);
    }

    /**
     * Static so that every short-lived factory shares one client and its connection pool.
     */
    private static final OkHttpClient mClient = new OkHttpClient();

    private final Context mContext;

    private RequestFactory(Context aContext) {
        // Only the application context is kept, so a passed activity is not held by pending calls.
        mContext = aContext.getApplicationContext();
    }

    public static RequestFactory getInstance(Context aContext) {
        // A fresh factory per call is cheap because the client is static.
        return new RequestFactory(aContext);
    }

    /**
     * The web payment page of one item, opened in the web view for every vendor but Google.
     */
    public static String getWebPaymentUrl(Context aContext, String aCharacterId, String aInGameName,
                                          String aServerId, String aGoodsCode, String aVendorId) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(aContext);
        // HttpUrl encodes each value; the user id and the game product id come from preferences
        // and are empty when never stored.
        return HttpUrl.parse(WEB_PAYMENT_URL).newBuilder()
                .addQueryParameter("g", StringResourceReader.getGameId(aContext))
                .addQueryParameter("user_id", prefs.getLastUserId())
                .addQueryParameter("character_id", aCharacterId)
                .addQueryParameter("in_game_name", aInGameName)
                .addQueryParameter("server_id", aServerId)
                .addQueryParameter("goods_code", aGoodsCode)
                .addQueryParameter("vendor_id", aVendorId)
                .addQueryParameter("game_product_id", prefs.getGameProductId())
                .build().toString();
    }

    /*********************************************************************************************
     * Accounts
     *********************************************************************************************/

    public void postLoginRequest(String aUsername, String aPassword, MOkHttpListener aListener) {
        // Example: username "a" and password "b" post a form with g set to the game id, then
        // username=a and password=b, to the login path.
        post("user/login", aListener, "username", aUsername, "password", aPassword);
    }

    public void postPlayNowLoginRequest(String aDeviceId, MOkHttpListener aListener) {
        // Sends only the device id besides the game id.
        post("user/playnow", aListener, "device_id", aDeviceId);
    }

    public void postRegisterRequest(String aUsername, String aPassword, String aEmail, MOkHttpListener aListener) {
        post("user/register", aListener, "username", aUsername, "password", aPassword, "email", aEmail);
    }

    public void postFacebookLoginRequest(String aSocialId, String aSocialToken, String aName, String aEmail,
                                         MOkHttpListener aListener) {
        post("user/login/facebook", aListener, "social_id", aSocialId, "social_token", aSocialToken,
                "name", aName, "email", aEmail);
    }

    public void postGoogleLoginRequest(String aSocialId, String aSocialToken, String aName, String aEmail,
                                       MOkHttpListener aListener) {
        post("user/login/google", aListener, "social_id", aSocialId, "social_token", aSocialToken,
                "name", aName, "email", aEmail);
    }

    public void postReadUserDataRequest(String aUserId, String aToken, MOkHttpListener aListener) {
        post("user/read", aListener, "user_id", aUserId, "token", aToken);
    }

    // aData is the JSON {"i": user id, "tk": token} that Garvitia.logout builds.
    public void postLogoutRequestV2(String aData, MOkHttpListener aListener) {
        post("user/logout/v2", aListener, "data", aData);
    }

    public void postBindGarvitiaRequest(String aUserId, String aToken, String aUsername, String aPassword,
                                        String aEmail, MOkHttpListener aListener) {
        // The bind calls send the current user id and token ahead of the credentials being bound.
        post("user/bind/garvitia", aListener, "user_id", aUserId, "token", aToken,
                "username", aUsername, "password", aPassword, "email", aEmail);
    }

    public void postBindFacebookRequest(String aUserId, String aToken, String aSocialId, String aSocialToken,
                                        String aName, String aEmail, MOkHttpListener aListener) {
        post("user/bind/facebook", aListener, "user_id", aUserId, "token", aToken,
                "social_id", aSocialId, "social_token", aSocialToken, "name", aName, "email", aEmail);
    }

    public void postBindGoogleRequest(String aUserId, String aToken, String aSocialId, String aSocialToken,
                                      String aName, String aEmail, MOkHttpListener aListener) {
        post("user/bind/google", aListener, "user_id", aUserId, "token", aToken,
                "social_id", aSocialId, "social_token", aSocialToken, "name", aName, "email", aEmail);
    }

    public void postUpdateProfileRequest(String aUserId, String aToken, String aFullname, String aEmail,
                                         String aPhoneNumber, String aGender, String aCountry, String aBirthdate,
                                         String aSecretQuestion, String aSecretAnswer, MOkHttpListener aListener) {
        // Ten fields are sent; the full name goes under "name".
        post("user/profile/update", aListener, "user_id", aUserId, "token", aToken,
                "name", aFullname, "email", aEmail, "phone_number", aPhoneNumber, "gender", aGender,
                "country", aCountry, "birthdate", aBirthdate,
                "secret_question", aSecretQuestion, "secret_answer", aSecretAnswer);
    }

    public void postChangePasswordRequest(String aUserId, String aToken, String aOldPassword, String aNewPassword,
                                          MOkHttpListener aListener) {
        post("user/password/change", aListener, "user_id", aUserId, "token", aToken,
                "old_password", aOldPassword, "new_password", aNewPassword);
    }

    public void postForgotPasswordRequest(String aEmail, MOkHttpListener aListener) {
        post("user/password/forgot", aListener, "email", aEmail);
    }

    /*********************************************************************************************
     * Top-up
     *********************************************************************************************/

    public void postLoadVendorRequest(String aUserId, MOkHttpListener aListener) {
        // The top-up list calls are keyed on the user id; the in-app list also names a vendor.
        post("topup/vendor", aListener, "user_id", aUserId);
    }

    public void postLoadInAppRequest(String aUserId, String aVendorId, MOkHttpListener aListener) {
        post("topup/inapp", aListener, "user_id", aUserId, "vendor_id", aVendorId);
    }

    public void postPaymentRequest(String aUserId, String aVendorId, String aSku, String aOrderId, String aServerId,
                                   String aCharacterId, String aInGameName, String aPurchaseToken,
                                   String aPurchaseDate, MOkHttpListener aListener) {
        // Reports a finished purchase in nine fields, including its order, character, store token
        // and date.
        post("topup/payment", aListener, "user_id", aUserId, "vendor_id", aVendorId, "sku", aSku,
                "order_id", aOrderId, "server_id", aServerId, "character_id", aCharacterId,
                "in_game_name", aInGameName, "purchase_token", aPurchaseToken, "purchase_date", aPurchaseDate);
    }

    public void getImageRequestPckg(String aUrl, MOkHttpListener aListener) {
        // A plain GET of the caller's full URL, with no game id field; the body bytes reach the
        // listener exactly as they do for posts.
        send(new Request.Builder().url(aUrl).build(), aListener);
    }

    /*********************************************************************************************
     * Logs
     *********************************************************************************************/

    public void postLogTransactionRequest(String aUserId, String aDatetime, String aPaymentGateway, String aCurrency,
                                          String aServerId, String aInGameName, String aOrderId, String aTotalAmount,
                                          MOkHttpListener aListener) {
        // Every transaction value is sent as text, exactly as the caller formatted it.
        post("log/transaction", aListener, "user_id", aUserId, "datetime", aDatetime,
                "payment_gateway", aPaymentGateway, "currency", aCurrency, "server_id", aServerId,
                "in_game_name", aInGameName, "order_id", aOrderId, "total_amount", aTotalAmount);
    }

    public void postLogPushNotificationOpenRequest(String aUserId, String aAdsId, String aImageUrl,
                                                   MOkHttpListener aListener) {
        post("log/push", aListener, "user_id", aUserId, "ads_id", aAdsId, "image_url", aImageUrl);
    }

    /*********************************************************************************************
     * Sending
     *********************************************************************************************/

    // aFields holds name, value pairs; a null value is sent empty.
    private void post(String aPath, MOkHttpListener aListener, String... aFields) {
        FormBody.Builder body = new FormBody.Builder();
        // The game id is added first, before the caller's pairs, on every post.
        body.add("g", StringResourceReader.getGameId(mContext));
        // Pairs are read two at a time, and a trailing name without a value is dropped; for
        // example, with three entries the loop stops at index 2 because 3 < 3 fails.
        for (int i = 0; i + 1 < aFields.length; i += 2) {
            // A null value becomes an empty string, so the field is still sent.
            body.add(aFields[i], aFields[i + 1] == null ? "" : aFields[i + 1]);
        }
        send(new Request.Builder().url(API_URL + aPath).post(body.build()).build(), aListener);
    }

    private void send(final Request aRequest, final MOkHttpListener aListener) {
        // Logs the method and the URL only; form bodies are not logged.
        ILog.d(TAG, aRequest.method() + " " + aRequest.url());
        mClient.newCall(aRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ILog.d(TAG, "onFailure " + aRequest.url() + ": " + e);
                // Network errors map to status 0 and an empty body rather than an exception.
                deliver(aListener, 0, new byte[0]);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any HTTP code, including errors such as 404 or 500, is passed through; judging
                // it is left to the listener.
                int status = response.code();
                byte[] bytes;
                try {
                    // If reading the body fails, the result looks the same as a network failure.
                    bytes = response.body().bytes();
                } catch (IOException e) {
                    status = 0;
                    bytes = new byte[0];
                } finally {
                    // Closing in finally releases the connection whether or not the body could be
                    // read.
                    response.close();
                }
                deliver(aListener, status, bytes);
            }
        });
    }

    private void deliver(final MOkHttpListener aListener, final int aStatusCode, final byte[] aResponse) {
        // OkHttp runs these callbacks on a background thread, so the result is posted to the main
        // looper for listeners that touch the UI. The listener is invoked without a null check, so
        // callers must pass one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                aListener.OnOkComplete(aStatusCode, aResponse);
            }
        });
    }
}
