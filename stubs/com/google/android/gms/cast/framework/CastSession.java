/*
 * Stand-in for the Cast framework (play-services-cast-framework), whose CastContext needs the Cast
 * module of Google Play services, which is not on this machine; no cast device is reachable here.
 * It keeps the calls the app makes: the options come from the app's OPTIONS_PROVIDER_CLASS_NAME
 * provider, device discovery finds nothing, so no session ever starts.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
  private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

  public RemoteMediaClient getRemoteMediaClient() {
    return remoteMediaClient;
  }
}
