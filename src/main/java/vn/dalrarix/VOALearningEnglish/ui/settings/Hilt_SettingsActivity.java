/*
 * Base for SettingsActivity, built on INNLFragmentActivity, that supplies its dependencies from an
 * activity component. Every lookup goes through one ActivityComponentManager, made on first use
 * under componentManagerLock. Injection is triggered by a context-available listener registered in
 * the constructor and runs at most once. onCreate and onDestroy bracket the manager's saved-state
 * holders.
 */
package vn.dalrarix.VOALearningEnglish.ui.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import settings.SettingsActivityComponent;

import vn.dalrarix.sdk.ui.activities.INNLFragmentActivity;

public abstract class Hilt_SettingsActivity extends INNLFragmentActivity implements GeneratedComponentManagerHolder {
  public volatile ActivityComponentManager activityComponentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public SavedStateHandleHolder savedStateHolder;

  public Hilt_SettingsActivity() {
    super();
    _initHiltInternal();
  }

  // Injects dependencies as soon as a context is available.
  private void _initHiltInternal() {
    // The listener is attached before any context is available, so the activity cannot reach a
    // usable state without inject having been called.
    this.addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        Hilt_SettingsActivity.this.inject();
      }
    });
  }

  private void initSavedStateHolder() {
      // Hilt 2.61 keeps the holder in the manager; it sets the extras only while the holder
      // reports invalid, so a holder that is already valid keeps its extras.
      getActivityComponentManager().initSavedStateHandleHolders();
  }

  /**
   * Can be overridden to supply a different manager, but it is created only once, from inside the
   * locked section.
   */
  public ActivityComponentManager createActivityComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getActivityComponentManager().generatedComponent();
  }

  // Hilt 2.61's fragment and view managers reach the activity's component through this holder.
  @Override
  public final ActivityComponentManager componentManager() {
    return getActivityComponentManager();
  }

  public void inject() {
    // The flag is raised before the component call, so a repeated or nested call will not inject
    // twice.
    if (!injected) {
      injected = true;
      ((SettingsActivityComponent) generatedComponent()).injectSettingsActivity(UnsafeCasts.<SettingsActivity>unsafeCast(this));
    }
  }

  public final ActivityComponentManager getActivityComponentManager() {
    // Because the field is volatile, this read is safe without the lock once the manager exists;
    // the inner check handles two threads racing on first use.
    if (activityComponentManager == null) {
      synchronized (componentManagerLock) {
        if (activityComponentManager == null) {
          activityComponentManager = createActivityComponentManager();
        }
      }
    }
    return activityComponentManager;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass's default factory becomes the delegate for ViewModels that the injection
    // factory does not create.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The holders are set up after the parent's onCreate has completed.
      initSavedStateHolder();
  }

  @Override
  public void onDestroy() {
      super.onDestroy();
      // Does nothing if onCreate never reached initSavedStateHolder.
      getActivityComponentManager().clearSavedStateHandleHolders();
  }
}
