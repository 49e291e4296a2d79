/*
 * Base service that builds a dependency component for the service on demand and uses it once to
 * fill MediaService's injected fields. getComponentManager creates the manager the first time it
 * is needed. generatedComponent and injectIfNeeded both go through that same manager.
 */
package vn.dalrarix.VOALearningEnglish.services;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import components.ServiceC;

public abstract class Hilt_MediaService extends Service implements GeneratedComponentManager<Object> {
  public volatile ServiceComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public final ServiceComponentManager getComponentManager() {
    // Double-checked locking. The volatile field lets later calls skip the lock, and the second
    // check stops two threads from each creating a manager.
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
    if (!injected) {
      injected = true;
      ((ServiceC) generatedComponent()).injectMediaService(UnsafeCasts.<MediaService>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Fields are injected before super.onCreate, so any onCreate code further down the chain
    // already sees them set.
    injectIfNeeded();
    super.onCreate();
  }
}
