/*
 * Binds the activity's pager field to the required view with id pager under the given root,
 * throwing if it is missing or is not a ViewPager. unbind nulls the field and the target, and
 * throws if called twice.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.dalrarix.VOALearningEnglish.R;

public class SlideshowActivity_ViewBinding implements Unbinder {
  private SlideshowActivity target;

  @UiThread
  public SlideshowActivity_ViewBinding(SlideshowActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SlideshowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
