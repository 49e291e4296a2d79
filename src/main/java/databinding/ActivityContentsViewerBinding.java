package databinding;

import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import viewbinding.AppBarPagerBinding;
import viewbinding.AppToolbarBinding;
import viewbinding.PlayerControlsBinding;
import vn.dalrarix.VOALearningEnglish.R;

/**
 * View binding for layout/activity_contents_viewer. It is the app-bar pager binding over this
 * layout's parts (so the pager's backgrounds apply to it), with the root and the names the viewer
 * uses for the toolbar's frame and the player bar.
 */
public final class ActivityContentsViewerBinding extends AppBarPagerBinding {
  public final RelativeLayout rootLayout;
  public final AppToolbarBinding toolbarLayout;
  public final PlayerControlsBinding playerControls;

  private ActivityContentsViewerBinding(RelativeLayout rootLayout) {
    super(rootLayout, rootLayout.findViewById(R.id.appBar), rootLayout.findViewById(R.id.content),
        PlayerControlsBinding.bind(rootLayout.findViewById(R.id.playerControls)),
        AppToolbarBinding.bind(rootLayout.findViewById(R.id.toolbarLayout)));
    this.rootLayout = rootLayout;
    toolbarLayout = emptyState;
    playerControls = controls;
  }

  public static ActivityContentsViewerBinding inflate(LayoutInflater inflater) {
    return new ActivityContentsViewerBinding(
        (RelativeLayout) inflater.inflate(R.layout.activity_contents_viewer, null, false));
  }
}
