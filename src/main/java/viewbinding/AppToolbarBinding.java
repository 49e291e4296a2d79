/*
 * Wraps an app_toolbar subtree that already exists. bind casts the given root to a FrameLayout and
 * finds the Toolbar inside it, so no views are created.
 */
package viewbinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.widget.Toolbar;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/app_toolbar. */
public final class AppToolbarBinding {
  public final FrameLayout container;
  public final Toolbar toolbar;

  private AppToolbarBinding(FrameLayout container, Toolbar toolbar) {
    this.container = container;
    this.toolbar = toolbar;
  }

  public FrameLayout getRoot() {
    return container;
  }

  /**
   * root must be a FrameLayout, or the cast throws ClassCastException.
   */
  public static AppToolbarBinding bind(View root) {
    return new AppToolbarBinding((FrameLayout) root, root.findViewById(R.id.toolbar));
  }
}
