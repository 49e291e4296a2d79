/*
 * The private constructor looks up each direct view of an inflated LinearLayout root by id. It
 * binds the controls and empty-state subtrees with their own bind methods. The protected
 * constructor takes views that were already found, so a subclass can wrap a different layout whose
 * parts have the same types. inflate builds the tree without a parent.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.appbar.AppBarLayout;
import vn.dalrarix.VOALearningEnglish.R;

/**
 * View binding for layout/app_bar_pager: app bar, pager and playback controls. The viewer's binding
 * (databinding.ActivityContentsViewerBinding) is this binding over its own layout's parts.
 */
public class AppBarPagerBinding {
  /**
   * Typed as ViewGroup rather than LinearLayout so the protected constructor can accept any root.
   */
  private final ViewGroup rootView;
  public final AppBarLayout appBar;
  public final ViewPager2 content;
  public final PlayerControlsBinding controls;
  public final AppToolbarBinding emptyState;

  private AppBarPagerBinding(LinearLayout rootView) {
    this(rootView, rootView.findViewById(R.id.app_bar), rootView.findViewById(R.id.content),
        PlayerControlsBinding.bind(rootView.findViewById(R.id.controls)),
        AppToolbarBinding.bind(rootView.findViewById(R.id.empty_state)));
  }

  /**
   * Stores the given views as they are; it does no lookups or casts of its own.
   */
  protected AppBarPagerBinding(ViewGroup rootView, AppBarLayout appBar, ViewPager2 content,
      PlayerControlsBinding controls, AppToolbarBinding emptyState) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.content = content;
    this.controls = controls;
    this.emptyState = emptyState;
  }

  public ViewGroup getRoot() {
    return rootView;
  }

  public static AppBarPagerBinding inflate(LayoutInflater inflater) {
    // Inflated with no parent and not attached, so the caller must add getRoot to its hierarchy.
    // The layout's root must be a LinearLayout for the cast to succeed.
    return new AppBarPagerBinding((LinearLayout) inflater.inflate(R.layout.app_bar_pager, null, false));
  }
}
