/*
 * Shows a simpler row for an Article or a Video, with title, duration, date and cover but no
 * counts or download state. ButterKnife fills the four view fields in the constructor, and bind
 * copies the item's values into them.
 */
package vn.dalrarix.VOALearningEnglish.viewholders;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.data.models.Article;
import vn.dalrarix.VOALearningEnglish.data.models.Video;
import app.util.TextUtil;
import vn.dalrarix.VOALearningEnglish.util.AppUtils;

public class BottomItemViewHolder extends RecyclerView.ViewHolder {
  @BindView(R.id.cover_image) public ImageView mCoverImage;
  @BindView(R.id.title_text) public TextView mTitleText;
  @BindView(R.id.duration_text) public TextView mDurationText;
  @BindView(R.id.published_date_text) public TextView mPublishedDateText;

  public BottomItemViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  /**
   * Articles and Videos are handled alike, but with date format 2 and false passed to the cover
   * loader, unlike BaseRecyclerViewHolder; any other object leaves the recycled row showing its
   * previous item.
   */
  public void bind(Object object) {
    if (object instanceof Article) {
      Article article = (Article) object;

      mTitleText.setText(article.getTitle());
      mDurationText.setText(TextUtil.formatDuration(article.getDuration()));
      mPublishedDateText.setText(AppUtils.formatDate(article.getPublishedTime(), 2));
      article.loadCoverToImageView(mCoverImage, false);
    } else if (object instanceof Video) {
      Video video = (Video) object;

      mTitleText.setText(video.getTitle());
      mDurationText.setText(TextUtil.formatDuration(video.getDuration()));
      mPublishedDateText.setText(AppUtils.formatDate(video.getPublishedTime(), 2));
      video.loadCoverToImageView(mCoverImage, false);
    }
  }
}
