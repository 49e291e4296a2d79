/*
 * Adds injection to the about screen activity. onCreate injects first, then runs the parent
 * onCreate, then sets up the saved-state handle holders; onDestroy clears them after the parent's
 * teardown. generatedComponent(), inject() and both lifecycle hooks share one
 * ActivityComponentManager per activity, created on first use, and the ViewModel factory is routed
 * through Hilt's default activity factory.
 */
package vn.dalrarix.VOALearningEnglish.ui.about;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import vn.dalrarix.sdk.ui.activities.INNLFragmentActivity;

public abstract class Hilt_AboutActivity extends INNLFragmentActivity
    implements GeneratedComponentManagerHolder {
  /**
   * Null until componentManager() first runs; volatile, with a second null check under
   * componentLock, so only one manager is ever created.
   */
  private volatile ActivityComponentManager component;

  private final Object componentLock = new Object();

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ActivityComponentManager componentManager() {
    if (component == null) {
      synchronized (componentLock) {
        if (component == null) {
          component = createComponentManager();
        }
      }
    }
    return component;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    ((AboutActivityInjector) generatedComponent()).injectAboutActivity(UnsafeCasts.<AboutActivity>unsafeCast(this));
  }

  // Falls back to the default factory when no injected one is available.
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory factory = DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // inject() comes before super.onCreate so injected members are already set when the parent's
    // onCreate runs.
    inject();
    super.onCreate(savedInstanceState);
    componentManager().initSavedStateHandleHolders();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    componentManager().clearSavedStateHandleHolders();
  }
}
