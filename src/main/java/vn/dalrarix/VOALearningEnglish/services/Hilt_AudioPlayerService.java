package vn.dalrarix.VOALearningEnglish.services;

import android.app.Service;

public abstract class Hilt_AudioPlayerService extends Service
    implements e.a.c.b {
  private volatile e.a.b.b.c.g_2 component;

  private final Object componentLock = new Object();

  Hilt_AudioPlayerService() {}

  @Override
  public final Object c() {
    return componentManager().c();
  }

  /**
   * Created lazily and only once: the volatile field is rechecked under the lock, so concurrent
   * callers never build two managers.
   */
  public final e.a.b.b.c.g_2 componentManager() {
    if (component == null) {
      synchronized (componentLock) {
        if (component == null) {
          component = createComponentManager();
        }
      }
    }
    return component;
  }

  protected e.a.b.b.c.g_2 createComponentManager() {
    return new e.a.b.b.c.g_2(this);
  }

  protected void inject() {
    AudioPlayerServiceInjector injector =
        (AudioPlayerServiceInjector) c();
    e.a.c.d_2.a(this);
    AudioPlayerService service = (AudioPlayerService) this;
    injector.injectAudioPlayerService(service);
  }

  @Override
  public void onCreate() {
    // Injection precedes super.onCreate so fields are set before the rest of onCreate runs.
    inject();
    super.onCreate();
  }
}
