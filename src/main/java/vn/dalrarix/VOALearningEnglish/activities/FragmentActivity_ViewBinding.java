/*
 * Wires the toolbar view of a FragmentActivity into its mToolbar field with ButterKnife's
 * Unbinder, and clears that field again on unbind so the activity does not keep a view reference.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.dalrarix.VOALearningEnglish.R;

public class FragmentActivity_ViewBinding implements Unbinder {
  private FragmentActivity target;

  @UiThread
  public FragmentActivity_ViewBinding(FragmentActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper public void unbind() {
    FragmentActivity target = this.target;
    // Because target is set to null right after this check, a second unbind call throws, so each
    // binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
