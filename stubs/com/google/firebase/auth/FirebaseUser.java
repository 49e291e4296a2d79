package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.internal.api.FirebaseNoSignedInUserException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Firebase Authentication's user (firebase-auth is not served by the registry). Its
 * id token is the one the local Parse server's "firebase" auth adapter accepts (see
 * server/README-server.txt): "local:" + uid + ":" + hex(HMAC-SHA256(secret, uid)), with the
 * secret the server is started with (PARSE_AUTH_SECRET, default below).
 */
public class FirebaseUser {
    static final String TOKEN_SECRET = "voa-local-auth-secret";

    private final FirebaseAuth auth;
    private final String uid;
    private final String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, String displayName) {
        this.auth = auth;
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The local account has no profile photo. */
    public android.net.Uri getPhotoUrl() {
        return null;
    }

    /** The local account has no e-mail address. */
    public String getEmail() {
        return null;
    }

    /** Fails once this user has been signed out. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (auth.getCurrentUser() != this) {
            return Tasks.forException(new FirebaseNoSignedInUserException("The user is signed out"));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TOKEN_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder token = new StringBuilder("local:").append(uid).append(':');
            for (byte b : mac.doFinal(uid.getBytes(StandardCharsets.UTF_8))) {
                token.append(String.format("%02x", b & 0xff));
            }
            return Tasks.forResult(new GetTokenResult(token.toString(), Collections.emptyMap()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
