/*
 * Stand-in for the Cast framework (play-services-cast-framework), whose CastContext needs the Cast
 * module of Google Play services, which is not on this machine; no cast device is reachable here.
 * It keeps the calls the app makes: the options come from the app's OPTIONS_PROVIDER_CLASS_NAME
 * provider, device discovery finds nothing, so no session ever starts.
 */
package com.google.android.gms.cast.framework;

public interface CastStateListener {
  void onCastStateChanged(int newState);
}
