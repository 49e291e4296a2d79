/*
 * Stand-in for FirebaseUI Auth's sign-in screen (com.firebaseui:firebase-ui-auth, not served with
 * its Firebase Authentication dependency). It signs in the local account that the local Parse
 * server's seed holds (uid "local-learner") with the email provider and returns RESULT_OK.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class KickoffActivity extends Activity {
    static final String LOCAL_UID = "local-learner";
    static final String LOCAL_NAME = "Local Learner";
    static final String LOCAL_EMAIL = "local-learner@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth.getInstance().signIn(new FirebaseUser(LOCAL_UID, LOCAL_NAME, LOCAL_EMAIL, "password"));
        setResult(RESULT_OK);
        finish();
    }
}
