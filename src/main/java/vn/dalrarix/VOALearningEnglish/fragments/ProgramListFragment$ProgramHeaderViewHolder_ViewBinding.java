/*
 * Connects the views of one program section header to the fields of a ProgramHeaderViewHolder and
 * clears them again. The constructor finds each view by id under source and fails at once if one
 * is missing or of the wrong type. unbind nulls the same three fields.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.dalrarix.VOALearningEnglish.R;

public class ProgramListFragment$ProgramHeaderViewHolder_ViewBinding implements Unbinder {
  private ProgramListFragment.ProgramHeaderViewHolder target;

  @UiThread
  public ProgramListFragment$ProgramHeaderViewHolder_ViewBinding(
      ProgramListFragment.ProgramHeaderViewHolder target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.arrowImage = Utils.findRequiredViewAsType(source, R.id.arrow_image, "field 'arrowImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramListFragment.ProgramHeaderViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.titleText = null;
    target.arrowImage = null;
  }
}
