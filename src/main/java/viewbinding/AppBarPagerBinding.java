package viewbinding;

import android.view.View;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.appbar.AppBarLayout;
import vn.dalrarix.VOALearningEnglish.R;

/**
 * View binding for a pager under an app bar with the player bar (layout/activity_contents_viewer):
 * the pager, the app bar, the toolbar's frame and the player bar.
 */
public class AppBarPagerBinding {
  public final ViewPager2 content;
  public final AppBarLayout appBar;
  public final AppToolbarBinding emptyState;
  public final PlayerControlsBinding controls;

  protected AppBarPagerBinding(View root) {
    content = root.findViewById(R.id.content);
    appBar = root.findViewById(R.id.appBar);
    emptyState = AppToolbarBinding.bind(root.findViewById(R.id.toolbarLayout));
    controls = PlayerControlsBinding.bind(root.findViewById(R.id.playerControls));
  }

  public static AppBarPagerBinding bind(View root) {
    return new AppBarPagerBinding(root);
  }
}
