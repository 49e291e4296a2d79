/*
 * Base for the Firebase messaging service that injects RemoteMessagingService's fields once, when
 * the service is created. getComponentManager creates a single ServiceComponentManager on first
 * use, and generatedComponent asks that manager for the component. injectIfNeeded casts the
 * component to RemoteMessagingServiceComponent and passes itself in for injection.
 */
package vn.dalrarix.VOALearningEnglish.services;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import notification.RemoteMessagingServiceComponent;

public abstract class Hilt_RemoteMessagingService extends FirebaseMessagingService implements GeneratedComponentManager<Object> {
  public volatile ServiceComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public final ServiceComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public void injectIfNeeded() {
    // The flag is set before injecting, so a repeat call returns at once, even one made while
    // injection is still running.
    if (!injected) {
      injected = true;
      ((RemoteMessagingServiceComponent) generatedComponent()).injectRemoteMessagingService(UnsafeCasts.<RemoteMessagingService>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Dependencies are in place before the Firebase base class runs its own onCreate.
    injectIfNeeded();
    super.onCreate();
  }
}
