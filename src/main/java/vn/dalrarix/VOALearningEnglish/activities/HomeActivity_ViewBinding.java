/*
 * Looks up the home screen's six views in the inflated layout, assigns them to HomeActivity's
 * fields, and sends clicks on the search button to onSearchFabClick; unbind undoes all of it.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.fabtransitionactivity.SheetLayout;

import vn.dalrarix.VOALearningEnglish.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  /**
   * Kept so unbind can detach the click listener after the target's mSearchFab field has been
   * cleared.
   */
  private View searchFabView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRootView'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    // Looked up once as a plain View because it serves both the mSearchFab field and the click
    // handler; castView then checks its type.
    View view = Utils.findRequiredView(source, R.id.search_fab, "field 'mSearchFab' and method 'onSearchFabClick'");
    target.mSearchFab = Utils.castView(view, R.id.search_fab, "field 'mSearchFab'", FloatingActionButton.class);
    searchFabView = view;
    // The debouncing listener ignores clicks that come in quick succession, so a burst of taps
    // calls onSearchFabClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchFabClick();
      }
    });
    target.mSheetLayout = Utils.findRequiredViewAsType(source, R.id.sheet_layout, "field 'mSheetLayout'", SheetLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    HomeActivity target = this.target;
    // Because target is nulled right after this check, a second unbind call throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mSearchFab = null;
    target.mSheetLayout = null;

    searchFabView.setOnClickListener(null);
    searchFabView = null;
  }
}
