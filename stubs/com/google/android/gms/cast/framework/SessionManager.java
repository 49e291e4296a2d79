/*
 * Stand-in for the Cast framework (play-services-cast-framework), whose CastContext needs the Cast
 * module of Google Play services, which is not on this machine; no cast device is reachable here.
 * It keeps the calls the app makes: the options come from the app's OPTIONS_PROVIDER_CLASS_NAME
 * provider, device discovery finds nothing, so no session ever starts.
 */
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/** Tracks the cast session: with no device there is none, so the current session stays null. */
public class SessionManager {
  private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
  private CastSession currentSession;

  public CastSession getCurrentCastSession() {
    return currentSession;
  }

  public <T extends CastSession> void addSessionManagerListener(
      SessionManagerListener<T> listener, Class<T> sessionClass) {
    if (listener != null) listeners.add((SessionManagerListener<CastSession>) listener);
  }

  public <T extends CastSession> void removeSessionManagerListener(
      SessionManagerListener<T> listener, Class<T> sessionClass) {
    listeners.remove(listener);
  }

  /** Ends the current session, if there is one, and reports its end to the listeners. */
  public void endCurrentSession(boolean stopCasting) {
    CastSession session = currentSession;
    if (session == null) return;
    currentSession = null;
    for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
      listener.onSessionEnding(session);
      listener.onSessionEnded(session, 0);
    }
  }
}
