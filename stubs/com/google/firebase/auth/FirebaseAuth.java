/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no public
 * registry serves: a sign-in service is not rebuilt. It keeps the signed-in user of this process;
 * the stand-in sign-in screen (com.firebase.ui.auth.KickoffActivity) signs a local account in.
 */
package com.google.firebase.auth;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Makes [user] the signed-in user; used by the stand-in sign-in screen. */
    public synchronized void signIn(FirebaseUser user) {
        currentUser = user;
    }
}
