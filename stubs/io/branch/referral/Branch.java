/*
 * Stand-in for the Branch deep-link SDK (io.branch.sdk.android), whose link service cannot be
 * reached here. It keeps the calls the app makes: a session reads the link that opened the
 * activity and hands its parameters to the callback, as the service would; the links it resolves
 * are the ones BranchUniversalObject.generateShortUrl makes: the canonical URL with the link's
 * parameters as its query.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
  private static Branch instance;
  /** The activity whose start opened the current session. */
  private java.lang.ref.WeakReference<Activity> session = new java.lang.ref.WeakReference<>(null);

  public interface BranchReferralInitListener {
    void onInitFinished(JSONObject referringParams, BranchError error);
  }

  public interface BranchLinkCreateListener {
    void onLinkCreate(String url, BranchError error);
  }

  public static synchronized Branch getAutoInstance(Context context) {
    if (instance == null) instance = new Branch();
    return instance;
  }

  public static InitSessionBuilder sessionBuilder(Activity activity) {
    return new InitSessionBuilder(activity);
  }

  /** The link's parameters: its query, with the link less its query as $canonical_url. */
  static JSONObject paramsOf(Uri link) {
    JSONObject params = new JSONObject();
    try {
      params.put("+clicked_branch_link", link != null);
      if (link == null) return params;
      for (String name : link.getQueryParameterNames()) params.put(name, link.getQueryParameter(name));
      if (!params.has("$canonical_url")) {
        params.put("$canonical_url", link.buildUpon().clearQuery().fragment(null).build().toString());
      }
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return params;
  }

  public static final class InitSessionBuilder {
    private final Activity activity;
    private BranchReferralInitListener callback;
    private Uri data;

    InitSessionBuilder(Activity activity) {
      this.activity = activity;
    }

    public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
      this.callback = callback;
      return this;
    }

    public InitSessionBuilder withData(Uri data) {
      this.data = data;
      return this;
    }

    /** Opens a session for this activity once; later calls leave the open session as it is. */
    public void init() {
      Branch branch = getAutoInstance(activity);
      if (branch.session.get() == activity) return;
      branch.session = new java.lang.ref.WeakReference<>(activity);
      deliver(data != null ? data : activity.getIntent().getData());
    }

    /** Reads the activity's new intent into its open session (after onNewIntent). */
    public void reInit() {
      if (getAutoInstance(activity).session.get() != activity) return;
      deliver(activity.getIntent().getData());
    }

    private void deliver(Uri link) {
      if (callback == null) return;
      BranchReferralInitListener listener = callback;
      JSONObject params = paramsOf(link);
      // The service answers later, on the main thread, as the real session does.
      new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, null));
    }
  }
}
