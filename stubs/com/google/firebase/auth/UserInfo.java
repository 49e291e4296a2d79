/* Stand-in for Firebase Authentication's provider data (com.google.firebase:firebase-auth, not served). */
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
