/*
 * Stand-in for the Facebook SDK (facebook-core/login/share: a sign-in and share service, not
 * rebuilt here). The "me" request is answered from the account that the sign-in stand-in
 * (com.google.firebase.auth.FirebaseAuth) signed in: its id, email and name, as far as the "fields"
 * parameter asks; the callback runs on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = execute();
            callback.onCompleted(response.getJSONObject(), response);
        });
    }

    private GraphResponse execute() {
        FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
        if (accessToken == null || account == null || !account.getUid().equals(accessToken.getUserId())) {
            return new GraphResponse(null, new FacebookRequestError("No signed-in account for this access token"));
        }
        List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").split(","));
        try {
            JSONObject me = new JSONObject().put("id", account.getUid());
            if (fields.contains("name")) me.put("name", account.getDisplayName());
            if (fields.contains("email")) me.put("email", account.getEmail());
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
