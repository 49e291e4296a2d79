/*
 * Fills a draggable list row from an Article or a Video with title, duration, date, view count and
 * cover, plus a like count and download button shared by both kinds. bind sets the whole row,
 * while refreshStatus repaints only the like and download parts. Both read membership in
 * collections -2 and -3 from CollectionItems and end in updateDownloadButton. That method shows a
 * spinning refresh icon while DownloadManager reports the item in progress, and otherwise a done
 * or download icon.
 */
package vn.dalrarix.VOALearningEnglish.viewholders;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.mikepenz.iconics.view.IconicsTextView;

import vn.dalrarix.VOALearningEnglish.DownloadManager;
import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.data.models.Article;
import vn.dalrarix.VOALearningEnglish.model.CollectionItems;
import vn.dalrarix.VOALearningEnglish.data.models.Video;
import vn.dalrarix.VOALearningEnglish.ui.AspectRatioImageView;
import app.util.TextUtil;
import vn.dalrarix.VOALearningEnglish.util.AppUtils;

public class BaseRecyclerViewHolder extends AbstractDraggableItemViewHolder {
  @BindView(R.id.cover_image) public AspectRatioImageView mCoverImage;
  @BindView(R.id.title_text) public TextView mTitleText;
  @BindView(R.id.published_date_text) public TextView mPublishedDateText;
  @BindView(R.id.duration_text) public TextView mDurationText;
  @BindView(R.id.view_count_text) public IconicsTextView mViewCountText;
  @BindView(R.id.like_count_text) public IconicsTextView mLikeCountText;
  @BindView(R.id.download_button) public IconicsTextView mDownloadButton;
  @BindView(R.id.remove_button) public IconicsTextView mRemoveButton;

  public BaseRecyclerViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  /**
   * An object that is neither an Article nor a Video skips the title, duration, date, views and
   * cover, so a recycled row keeps the previous item's values there while the like and download
   * parts still update.
   */
  public void bind(Object object) {
    boolean liked = CollectionItems.isInCollection(object, -2);
    boolean downloaded = CollectionItems.isInCollection(object, -3);

    if (object instanceof Article) {
      Article article = (Article) object;

      mTitleText.setText(article.getTitle());
      mDurationText.setText(TextUtil.formatDuration(article.getDuration()));
      mPublishedDateText.setText(AppUtils.formatDate(article.getPublishedTime(), 1));
      // The {gmi-eye} token is an Iconics icon placeholder that IconicsTextView draws before the
      // count; for example, "{gmi-eye} 120" shows an eye icon followed by 120.
      mViewCountText.setText("{gmi-eye} " + article.getViewCount());
      article.loadCoverToImageView(mCoverImage, true);
    } else if (object instanceof Video) {
      Video video = (Video) object;
      mTitleText.setText(video.getTitle());
      mDurationText.setText(TextUtil.formatDuration(video.getDuration()));
      mPublishedDateText.setText(AppUtils.formatDate(video.getPublishedTime(), 1));
      mViewCountText.setText("{gmi-eye} " + video.getViewCount());
      video.loadCoverToImageView(mCoverImage, true);
    }

    mLikeCountText.setText("{gmi-favorite} " + CollectionItems.getLikeCount(object));
    // The two ints are packed ARGB text colours, picked by liked.
    mLikeCountText.setTextColor(liked ? -855697596 : 1711276032);

    updateDownloadButton(object, downloaded);
  }

  private void updateDownloadButton(Object object, boolean downloaded) {
    // A recycled button may still carry the spinning animation from an earlier item; cancelling it
    // first keeps a finished or different item from spinning.
    if (mDownloadButton.getAnimation() != null) {
      mDownloadButton.getAnimation().cancel();
    }

    boolean isDownloading = DownloadManager.getInstance().isDownloading(object);
    if (isDownloading) {
      mDownloadButton.setText("{gmi-refresh}");
      Animation rotateIndefinitely = AnimationUtils.loadAnimation(mDownloadButton.getContext(),
          R.anim.rotate_indefinitely);
      mDownloadButton.startAnimation(rotateIndefinitely);
    } else {
      String downloadIcon = downloaded ? "{gmi-cloud-done}" : "{ion-ios-cloud-download-outline}";
      mDownloadButton.setText(downloadIcon);
    }
  }

  /**
   * Used when only like or download state has changed; title, dates, counts and cover stay
   * untouched.
   */
  public void refreshStatus(Object object) {
    boolean liked = CollectionItems.isInCollection(object, -2);
    boolean downloaded = CollectionItems.isInCollection(object, -3);

    mLikeCountText.setText("{gmi-favorite} " + CollectionItems.getLikeCount(object));
    mLikeCountText.setTextColor(liked ? -855697596 : 1711276032);
    updateDownloadButton(object, downloaded);
  }
}
