package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import viewbinding.AppBarPagerBinding;
import viewbinding.AppToolbarBinding;
import viewbinding.PlayerControlsBinding;
import vn.dalrarix.VOALearningEnglish.R;

/**
 * View binding for layout/activity_contents_viewer. It is the app-bar pager binding of that layout
 * (so the player view's backgrounds apply to it), with the root and the names the viewer uses for
 * the toolbar's frame and the player bar.
 */
public final class ActivityContentsViewerBinding extends AppBarPagerBinding {
  public final RelativeLayout rootLayout;
  public final AppToolbarBinding toolbarLayout;
  public final PlayerControlsBinding playerControls;

  private ActivityContentsViewerBinding(RelativeLayout rootLayout) {
    super(rootLayout);
    this.rootLayout = rootLayout;
    toolbarLayout = emptyState;
    playerControls = controls;
  }

  public RelativeLayout getRoot() {
    return rootLayout;
  }

  public static ActivityContentsViewerBinding inflate(LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_contents_viewer, null, false);
    return new ActivityContentsViewerBinding((RelativeLayout) root);
  }
}
