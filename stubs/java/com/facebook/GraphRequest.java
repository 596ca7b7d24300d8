package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph "me" request: answers, on the main thread, with the
 * fields asked for ("fields", default "id,name") of the local test identity that
 * LoginManager signs in.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Unlike the SDK, which sends the request over the network and returns a
     * GraphRequestAsyncTask, this returns nothing and builds the answer locally; a JSON failure is
     * thrown here rather than reported to the callback.
     */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            for (String field : mParameters.getString("fields", "id,name").split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", mAccessToken.getUserId());
                } else if (field.equals("name")) {
                    me.put("name", com.facebook.login.LoginManager.TEST_USER_NAME);
                } else if (field.equals("email")) {
                    me.put("email", com.facebook.login.LoginManager.TEST_USER_EMAIL);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
