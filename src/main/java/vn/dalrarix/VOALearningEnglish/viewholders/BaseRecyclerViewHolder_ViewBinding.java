/*
 * Connects a BaseRecyclerViewHolder to the eight views of its row layout and lets them be
 * released. The constructor looks up each id in the source view and stores the cast result in the
 * holder's public field. unbind clears the holder reference first and then nulls the same eight
 * fields, so the holder no longer keeps the views.
 */
package vn.dalrarix.VOALearningEnglish.viewholders;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikepenz.iconics.view.IconicsTextView;

import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.ui.AspectRatioImageView;

public class BaseRecyclerViewHolder_ViewBinding implements Unbinder {
  private BaseRecyclerViewHolder target;

  @UiThread
  public BaseRecyclerViewHolder_ViewBinding(BaseRecyclerViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error quoting the field description if an id is missing
    // from the layout or holds a view of another type, so the layout must contain all eight ids.
    target.mCoverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'mCoverImage'", AspectRatioImageView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
    target.mPublishedDateText = Utils.findRequiredViewAsType(source, R.id.published_date_text, "field 'mPublishedDateText'", TextView.class);
    target.mDurationText = Utils.findRequiredViewAsType(source, R.id.duration_text, "field 'mDurationText'", TextView.class);
    target.mViewCountText = Utils.findRequiredViewAsType(source, R.id.view_count_text, "field 'mViewCountText'", IconicsTextView.class);
    target.mLikeCountText = Utils.findRequiredViewAsType(source, R.id.like_count_text, "field 'mLikeCountText'", IconicsTextView.class);
    target.mDownloadButton = Utils.findRequiredViewAsType(source, R.id.download_button, "field 'mDownloadButton'", IconicsTextView.class);
    target.mRemoveButton = Utils.findRequiredViewAsType(source, R.id.remove_button, "field 'mRemoveButton'", IconicsTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseRecyclerViewHolder target = this.target;
    // A second call throws here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoverImage = null;
    target.mTitleText = null;
    target.mPublishedDateText = null;
    target.mDurationText = null;
    target.mViewCountText = null;
    target.mLikeCountText = null;
    target.mDownloadButton = null;
    target.mRemoveButton = null;
  }
}
