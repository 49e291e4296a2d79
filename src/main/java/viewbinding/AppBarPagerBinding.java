package viewbinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.appbar.AppBarLayout;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/app_bar_pager: app bar, pager and playback controls. */
public final class AppBarPagerBinding {
  private final LinearLayout rootView;
  public final AppBarLayout appBar;
  public final ViewPager2 content;
  public final PlayerControlsBinding controls;
  public final AppToolbarBinding emptyState;

  private AppBarPagerBinding(LinearLayout rootView) {
    this.rootView = rootView;
    appBar = rootView.findViewById(R.id.app_bar);
    content = rootView.findViewById(R.id.content);
    controls = PlayerControlsBinding.bind(rootView.findViewById(R.id.controls));
    emptyState = AppToolbarBinding.bind(rootView.findViewById(R.id.empty_state));
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AppBarPagerBinding inflate(LayoutInflater inflater) {
    return new AppBarPagerBinding((LinearLayout) inflater.inflate(R.layout.app_bar_pager, null, false));
  }
}
