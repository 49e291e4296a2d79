/*
 * Inflates activity_fragment without a parent and looks up the app bar and the toolbar once, in
 * the constructor; the caller sets getRoot as the activity's content.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import com.google.android.material.appbar.AppBarLayout;
import viewbinding.AppToolbarBinding;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/activity_fragment: an app bar with the toolbar over a fragment container. */
public final class ActivityFragmentBinding {
  public final LinearLayout rootLayout;
  public final AppBarLayout appBar;
  public final AppToolbarBinding toolbarLayout;

  private ActivityFragmentBinding(LinearLayout rootLayout) {
    this.rootLayout = rootLayout;
    appBar = rootLayout.findViewById(R.id.appBar);
    // The toolbar's own views are reached through a nested binding, bound to the view with id
    // toolbarLayout.
    toolbarLayout = AppToolbarBinding.bind(rootLayout.findViewById(R.id.toolbarLayout));
  }

  public View getRoot() {
    return rootLayout;
  }

  public static ActivityFragmentBinding inflate(LayoutInflater inflater) {
    // The layout is inflated with no parent and is not attached, so the caller must add the root
    // itself.
    return new ActivityFragmentBinding(
        (LinearLayout) inflater.inflate(R.layout.activity_fragment, null, false));
  }
}
