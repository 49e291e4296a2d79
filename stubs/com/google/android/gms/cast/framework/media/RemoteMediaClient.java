/*
 * Stand-in for the Cast framework (play-services-cast-framework), whose CastContext needs the Cast
 * module of Google Play services, which is not on this machine; no cast device is reachable here.
 * It keeps the calls the app makes: the options come from the app's OPTIONS_PROVIDER_CLASS_NAME
 * provider, device discovery finds nothing, so no session ever starts.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import java.util.ArrayList;
import java.util.List;

/** The media channel of a cast session (none starts here). */
public class RemoteMediaClient {
  public interface ProgressListener {
    void onProgressUpdated(long progressMs, long durationMs);
  }

  private final List<ProgressListener> progressListeners = new ArrayList<>();
  private MediaLoadRequestData loadRequest;

  public void load(MediaLoadRequestData loadRequestData) {
    loadRequest = loadRequestData;
  }

  public boolean addProgressListener(ProgressListener listener, long periodMs) {
    return listener != null && progressListeners.add(listener);
  }

  public void removeProgressListener(ProgressListener listener) {
    progressListeners.remove(listener);
  }

  /** Reports the new position to the progress listeners. */
  public void seek(MediaSeekOptions options) {
    long duration = loadRequest == null || loadRequest.getMediaInfo() == null
        ? 0 : loadRequest.getMediaInfo().getStreamDuration();
    for (ProgressListener listener : new ArrayList<>(progressListeners)) {
      listener.onProgressUpdated(options.getPosition(), duration);
    }
  }
}
