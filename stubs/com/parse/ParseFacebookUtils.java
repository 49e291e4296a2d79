/*
 * Stand-in for ParseFacebookUtils (Facebook login for Parse users; Facebook login is a sign-in
 * service, not rebuilt here). Login goes through the app's sign-in stand-in: the account it has
 * signed in (com.google.firebase.auth.FirebaseAuth), or, when there is none, its sign-in screen
 * (action com.firebase.ui.auth.action.SIGN_IN), whose result comes back through onActivityResult.
 * The Parse user is then logged in with that account's token as "firebase" auth data (what the
 * local server's auth adapter accepts), and the Facebook access token is set to the account.
 */
package com.parse;

import android.app.Activity;
import android.content.Intent;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ParseFacebookUtils {
    private static final String AUTH_TYPE = "firebase";
    private static final int LOGIN_REQUEST_CODE = 64206;

    private static TaskCompletionSource<Void> pendingSignIn;

    private ParseFacebookUtils() {
    }

    /** True when the user was logged in through the sign-in stand-in. */
    public static boolean isLinked(ParseUser user) {
        return user.isLinked(AUTH_TYPE);
    }

    public static Task<ParseUser> logInWithReadPermissionsInBackground(Activity activity,
            Collection<String> permissions, LogInCallback callback) {
        Task<ParseUser> login;
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            login = logInAccount();
        } else {
            TaskCompletionSource<Void> signIn = new TaskCompletionSource<>();
            pendingSignIn = signIn;
            activity.startActivityForResult(new Intent("com.firebase.ui.auth.action.SIGN_IN")
                    .setPackage(activity.getPackageName()), LOGIN_REQUEST_CODE);
            login = signIn.getTask().onSuccessTask(task -> logInAccount());
        }
        return login.continueWith(task -> {
            Exception error = task.getError();
            if (callback != null) {
                callback.done(task.getResult(), error == null || error instanceof ParseException
                        ? (ParseException) error : new ParseException(error));
            }
            return task.getResult();
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** Completes a login that waits for the sign-in screen; false for any other result. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        TaskCompletionSource<Void> signIn = pendingSignIn;
        if (requestCode != LOGIN_REQUEST_CODE || signIn == null) return false;
        pendingSignIn = null;
        if (resultCode == Activity.RESULT_OK && FirebaseAuth.getInstance().getCurrentUser() != null) {
            signIn.setResult(null);
        } else {
            signIn.setError(new ParseException(ParseException.OTHER_CAUSE, "Sign-in canceled"));
        }
        return true;
    }

    private static Task<ParseUser> logInAccount() {
        FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
        String token = account.getIdToken(false).getResult().getToken();
        Map<String, String> authData = new HashMap<>();
        authData.put("id", account.getUid());
        authData.put("access_token", token);
        return ParseUser.logInWithInBackground(AUTH_TYPE, authData).onSuccess(task -> {
            AccessToken.setCurrentAccessToken(new AccessToken(token, account.getUid()));
            return task.getResult();
        });
    }
}
