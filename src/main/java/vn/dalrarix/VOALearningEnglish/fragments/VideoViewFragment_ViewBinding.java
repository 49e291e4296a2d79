/*
 * Fills a VideoViewFragment's video view and play button from a root view and releases them later.
 * The constructor finds both required ids and casts them, and unbind drops the fragment reference,
 * then nulls both fields.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.dalrarix.VOALearningEnglish.R;

public class VideoViewFragment_ViewBinding implements Unbinder {
  private VideoViewFragment target;

  @UiThread
  public VideoViewFragment_ViewBinding(VideoViewFragment target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", VideoView.class);
    target.mVideoPlayButton = Utils.findRequiredViewAsType(source, R.id.videoPlayButton, "field 'mVideoPlayButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoViewFragment target = this.target;
    // A second unbind throws here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mVideoPlayButton = null;
  }
}
