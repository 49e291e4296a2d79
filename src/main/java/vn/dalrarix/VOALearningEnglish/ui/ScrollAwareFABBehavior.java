/*
 * Hides a floating action button while content in a CoordinatorLayout scrolls down and shows it
 * again on scroll up. The framework's onStartNestedScroll and onNestedScroll overrides forward to
 * canStartNestedScroll and handleNestedScroll, which hold the logic. A button tagged with the
 * Integer 1 stays hidden on upward scroll.
 */
package vn.dalrarix.VOALearningEnglish.ui;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
  /**
   * CoordinatorLayout needs this (Context, AttributeSet) constructor to create a behavior named in
   * layout XML; both arguments go unused.
   */
  public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    super();
  }

  public boolean canStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
      View directTargetChild, View target, int nestedScrollAxes) {
    // Only a purely vertical scroll is accepted here: SCROLL_AXIS_VERTICAL is 2, so a scroll on
    // both axes (3) falls through to the parent behavior.
    if (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL) {
      return true;
    }

    // Calling super directly, rather than onStartNestedScroll, keeps this from looping back
    // through the override into this method.
    return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
  }

  public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
      int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

    // Only consumed vertical distance counts, so overscroll past either end of the list
    // (dyUnconsumed) neither hides nor shows the button.
    if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
      // User scroll down
      child.hide();
    } else if (dyConsumed < 0
        && (child.getVisibility() != View.VISIBLE && (child.getTag() == null || (int) child.getTag() != 1))) {
      // User scroll up
      child.show();
    }
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild,
      View target, int nestedScrollAxes) {
    return canStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
        nestedScrollAxes);
  }

  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed,
      int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
        dyUnconsumed);
  }

}
