/*
 * Stand-in for the Cast framework (play-services-cast-framework), whose CastContext needs the Cast
 * module of Google Play services, which is not on this machine; no cast device is reachable here.
 * It keeps the calls the app makes: the options come from the app's OPTIONS_PROVIDER_CLASS_NAME
 * provider, device discovery finds nothing, so no session ever starts.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public class CastContext {
  public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
      "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

  private static CastContext instance;

  private final CastOptions castOptions;
  private final SessionManager sessionManager = new SessionManager();
  private final List<CastStateListener> castStateListeners = new ArrayList<>();

  private CastContext(CastOptions castOptions) {
    this.castOptions = castOptions;
  }

  /** Reads the options provider named in the manifest, as the framework does. */
  public static synchronized CastContext getSharedInstance(Context context) {
    if (instance == null) {
      Context app = context.getApplicationContext();
      String providerName;
      try {
        ApplicationInfo info = app.getPackageManager()
            .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        providerName = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
      } catch (PackageManager.NameNotFoundException e) {
        providerName = null;
      }
      if (providerName == null) {
        throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
      }
      try {
        OptionsProvider provider =
            (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
        instance = new CastContext(provider.getCastOptions(app));
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create " + providerName, e);
      }
    }
    return instance;
  }

  public CastOptions getCastOptions() {
    return castOptions;
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }

  public void addCastStateListener(CastStateListener listener) {
    if (listener != null) castStateListeners.add(listener);
  }

  public void removeCastStateListener(CastStateListener listener) {
    castStateListeners.remove(listener);
  }
}
