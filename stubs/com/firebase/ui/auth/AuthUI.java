/*
 * Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth), whose Firebase Authentication
 * dependency no public registry serves: a sign-in service is not rebuilt. The sign-in intent opens
 * the stand-in sign-in screen, KickoffActivity.
 */
package com.firebase.ui.auth;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

public final class AuthUI {
    /** Action of the stand-in sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    static final String EXTRA_PROVIDERS = "providers";
    static final String EXTRA_THEME = "theme";

    private static final AuthUI instance = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public final class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<>();
        private int theme;

        /**
         * Duplicate providers are kept here, unlike FirebaseUI, which throws
         * IllegalArgumentException when a provider is set twice.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) {
                providers.add(config.getProviderId());
            }
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * An empty provider list stays empty in the intent, unlike FirebaseUI, which falls back to
         * email sign-in.
         */
        public Intent build() {
            return new Intent(ACTION_SIGN_IN)
                .putStringArrayListExtra(EXTRA_PROVIDERS, providers)
                .putExtra(EXTRA_THEME, theme);
        }
    }

    public static final class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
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
}
