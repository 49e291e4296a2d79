package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The sign-in screen of the FirebaseUI stand-in (see {@link AuthUI}): it signs in the local
 * account, the seed's user of the local Parse server, and returns RESULT_OK at once.
 */
public class LocalSignInActivity extends Activity {
    static final String LOCAL_UID = "local-learner";
    static final String LOCAL_NAME = "Local Learner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth.getInstance().signIn(LOCAL_UID, LOCAL_NAME);
        setResult(RESULT_OK);
        finish();
    }
}
