/*
 * Connects the card and cover image of one program grid item to the fields of a
 * ProgramItemViewHolder, and unbind clears them again. unbind can run only once, because it nulls
 * target and throws when called a second time.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.ui.AspectRatioImageView;

public class ProgramListFragment$ProgramItemViewHolder_ViewBinding implements Unbinder {
  private ProgramListFragment.ProgramItemViewHolder target;

  @UiThread
  public ProgramListFragment$ProgramItemViewHolder_ViewBinding(
      ProgramListFragment.ProgramItemViewHolder target, View source) {
    this.target = target;

    // rootView is the view with id card under source, which is the view that ProgramSection gives
    // the click listener.
    target.rootView = Utils.findRequiredView(source, R.id.card, "field 'rootView'");
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", AspectRatioImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramListFragment.ProgramItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.coverImage = null;
  }
}
