/*
 * The constructor looks up each part of the Home layout once, by id, under the LinearLayout root
 * that inflate creates. The empty_state subtree is wrapped in its own AppToolbarBinding. The
 * caller gets the finished tree through getRoot and must attach it itself.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/bottom_nav, the Home screen. */
public final class BottomNavBinding {
  private final LinearLayout rootView;
  public final AppBarLayout appBar;
  public final BottomNavigationView bottomNav;
  public final AppToolbarBinding emptyState;
  public final FrameLayout miniPlayerContainer;
  public final ProgressBar progressBar;

  private BottomNavBinding(LinearLayout rootView) {
    this.rootView = rootView;
    appBar = rootView.findViewById(R.id.app_bar);
    bottomNav = rootView.findViewById(R.id.bottom_nav);
    // The empty_state view must be the FrameLayout root of an app_toolbar subtree, because
    // AppToolbarBinding.bind casts it.
    emptyState = AppToolbarBinding.bind(rootView.findViewById(R.id.empty_state));
    miniPlayerContainer = rootView.findViewById(R.id.mini_player_container);
    progressBar = rootView.findViewById(R.id.progress_bar);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static BottomNavBinding inflate(LayoutInflater inflater) {
    // Inflated without a parent and not attached; the layout's root must be a LinearLayout.
    return new BottomNavBinding((LinearLayout) inflater.inflate(R.layout.bottom_nav, null, false));
  }
}
