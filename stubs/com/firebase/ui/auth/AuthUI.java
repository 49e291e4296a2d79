package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import com.google.firebase.FirebaseApp;
import java.util.List;

/**
 * Stand-in for FirebaseUI Auth (firebase-ui-auth needs firebase-auth, which the registry does not
 * serve; the sign-in service is not rebuilt). Its sign-in intent opens {@link LocalSignInActivity},
 * which signs the local account in to the FirebaseAuth stand-in whatever providers are offered.
 */
public final class AuthUI {
    private final Context context;

    private AuthUI(Context context) {
        this.context = context;
    }

    /** The instance of the default FirebaseApp, or of the running application if none is set up. */
    public static AuthUI getInstance() {
        try {
            return new AuthUI(FirebaseApp.getInstance().getApplicationContext());
        } catch (IllegalStateException notInitialized) {
            // No FirebaseApp without the google-services values, which this app does not ship.
            try {
                return new AuthUI((Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException e) {
                throw notInitialized;
            }
        }
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider offered on the sign-in screen, by its Firebase provider id. */
    public static final class IdpConfig {
        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static final class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }
    }

    /**
     * The stand-in's sign-in screen signs the local account in without showing anything, so the
     * providers and the theme are not used.
     */
    public final class SignInIntentBuilder {
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public Intent build() {
            return new Intent(context, LocalSignInActivity.class);
        }
    }
}
