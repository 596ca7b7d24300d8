package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the handler that
 * registered for its request code (LoginManager registers the sign-in), as the SDK does.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> mHandlers = new HashMap<>();

        public void registerCallback(int requestCode, ResultHandler handler) {
            mHandlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = mHandlers.get(requestCode);
            return handler != null && handler.onActivityResult(resultCode, data);
        }
    }
}
