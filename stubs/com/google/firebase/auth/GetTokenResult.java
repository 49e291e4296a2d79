/* Stand-in for Firebase Authentication's token result (com.google.firebase:firebase-auth, not served). */
package com.google.firebase.auth;

public final class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
