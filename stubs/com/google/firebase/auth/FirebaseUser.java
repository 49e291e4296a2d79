/*
 * Stand-in for Firebase Authentication's user (com.google.firebase:firebase-auth, not served). Its
 * ID token is the form the local Parse server's "firebase" auth adapter (stubs/parse-auth) accepts:
 * "local:" + uid + ":" + hex(HMAC-SHA256(secret, uid)).
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class FirebaseUser {
    /** The secret the local server's auth adapter checks tokens with (see README). */
    static final String LOCAL_AUTH_SECRET = "voa-local-auth-secret";

    private final String uid;
    private final String email;
    private final String providerId;
    private String displayName;

    public FirebaseUser(String uid, String displayName, String email, String providerId) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    /** The local account has no profile photo. */
    public android.net.Uri getPhotoUrl() {
        return null;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.<UserInfo>singletonList(() -> providerId);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(LOCAL_AUTH_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(uid.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return Tasks.forResult(new GetTokenResult("local:" + uid + ":" + hex, Collections.emptyMap()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (this) {
            if (request.getDisplayName() != null) {
                displayName = request.getDisplayName();
            }
        }
        return Tasks.forResult(null);
    }
}
