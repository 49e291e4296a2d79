/*
 * Stand-in for the Facebook SDK (facebook-core/login/share: a sign-in and share service, not
 * rebuilt here). Hands each activity result to the callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;
import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    /** What a registered callback does with its result. */
    interface ResultHandler {
        boolean onResult(int resultCode, Intent data);
    }

    final class Registry implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public void register(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            return handler != null && handler.onResult(resultCode, data);
        }
    }
}
