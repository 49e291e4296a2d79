/*
 * Injects the audio player service when the framework creates it. onCreate takes the component
 * from a lazily built ServiceComponentManager, casts it to AudioPlayerServiceInjector and injects
 * this instance, all before the parent Service's onCreate runs.
 */
package vn.dalrarix.VOALearningEnglish.services;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_AudioPlayerService extends Service
    implements GeneratedComponentManager<Object> {
  /**
   * Built at most once per instance by componentManager(); the volatile read and the second null
   * check under componentLock stop two racing threads from each creating a manager.
   */
  private volatile ServiceComponentManager component;

  private final Object componentLock = new Object();

  Hilt_AudioPlayerService() {}

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ServiceComponentManager componentManager() {
    if (component == null) {
      synchronized (componentLock) {
        if (component == null) {
          component = createComponentManager();
        }
      }
    }
    return component;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  protected void inject() {
    AudioPlayerServiceInjector injector =
        (AudioPlayerServiceInjector) generatedComponent();
    AudioPlayerService service = UnsafeCasts.<AudioPlayerService>unsafeCast(this);
    injector.injectAudioPlayerService(service);
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
