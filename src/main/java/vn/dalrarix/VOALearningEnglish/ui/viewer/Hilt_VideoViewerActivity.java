package vn.dalrarix.VOALearningEnglish.ui.viewer;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

public abstract class Hilt_VideoViewerActivity<VM extends PlayerViewModel> extends BaseViewerActivity<VM> implements e.a.c.b {
  private volatile e.a.b.b.c.a component;

  private final Object componentLock = new Object();

  @Override
  public final Object c() {
    return componentManager().c();
  }

  /**
   * Created lazily and only once: the volatile field is rechecked under the lock, so concurrent
   * callers never build two managers.
   */
  public final e.a.b.b.c.a componentManager() {
    if (component == null) {
      synchronized (componentLock) {
        if (component == null) {
          component = createComponentManager();
        }
      }
    }
    return component;
  }

  protected e.a.b.b.c.a createComponentManager() {
    return new e.a.b.b.c.a(this);
  }

  protected void inject() {
    // The cast throws ClassCastException if the component does not implement this injector.
    VideoViewerActivityInjector injector = (VideoViewerActivityInjector) c();
    e.a.c.d_2.a(this);
    VideoViewerActivity activity = (VideoViewerActivity) this;
    injector.injectVideoViewerActivity(activity);
  }

  // Falls back to the default factory when no injected one is available.
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory factory = e.a.b.b.b.a.a(this);
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Injection precedes super.onCreate so injected fields are set before base-class setup that
    // may read them.
    inject();
    super.onCreate(savedInstanceState);
  }
}
