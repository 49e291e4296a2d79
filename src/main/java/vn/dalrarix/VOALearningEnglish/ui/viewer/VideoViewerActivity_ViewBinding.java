/*
 * Adds the video view and its play button to the shared viewer bindings, and clears them before
 * the shared ones on unbind.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import butterknife.internal.Utils;

public final class VideoViewerActivity_ViewBinding extends BaseViewerActivity_ViewBinding {
  private VideoViewerActivity target;

  public VideoViewerActivity_ViewBinding(VideoViewerActivity target, View source) {
    // The shared views are bound first, by the parent constructor.
    super(target, source);

    this.target = target;

    target.videoView = Utils.findRequiredViewAsType(source, 2131297003, "field 'videoView'", VideoView.class);
    target.videoPlayButton = Utils.findRequiredViewAsType(source, 2131297002, "field 'videoPlayButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    VideoViewerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this target first makes a repeated unbind throw here, before super.unbind runs.
    this.target = null;

    target.videoView = null;
    target.videoPlayButton = null;

    super.unbind();
  }
}
