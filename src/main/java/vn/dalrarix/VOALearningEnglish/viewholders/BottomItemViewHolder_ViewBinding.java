/*
 * Binds and releases the four views of a BottomItemViewHolder. The constructor finds each required
 * id in the source view, casts it and stores it in the holder, failing with an error naming the
 * field if one is absent. unbind nulls those fields again.
 */
package vn.dalrarix.VOALearningEnglish.viewholders;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.dalrarix.VOALearningEnglish.R;

public class BottomItemViewHolder_ViewBinding implements Unbinder {
  private BottomItemViewHolder target;

  @UiThread
  public BottomItemViewHolder_ViewBinding(BottomItemViewHolder target, View source) {
    this.target = target;

    target.mCoverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'mCoverImage'", ImageView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
    target.mDurationText = Utils.findRequiredViewAsType(source, R.id.duration_text, "field 'mDurationText'", TextView.class);
    target.mPublishedDateText = Utils.findRequiredViewAsType(source, R.id.published_date_text, "field 'mPublishedDateText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomItemViewHolder target = this.target;
    // The cleared target marks the binding as spent, so unbind can succeed only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoverImage = null;
    target.mTitleText = null;
    target.mDurationText = null;
    target.mPublishedDateText = null;
  }
}
