package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served by the
 * registry, and the sign-in service is not rebuilt): it holds the signed-in user for the run of
 * the process. The sign-in screen of the FirebaseUI stand-in (com.firebase.ui.auth) signs the
 * local account in; signOut signs it out.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Signs the account in; called by the sign-in screen of the FirebaseUI stand-in. */
    public FirebaseUser signIn(String uid, String displayName) {
        currentUser = new FirebaseUser(this, uid, displayName);
        return currentUser;
    }
}
