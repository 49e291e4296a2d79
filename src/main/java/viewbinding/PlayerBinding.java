/*
 * Inflates a video page's player layout and finds its StyledPlayerView and spinner by id under the
 * FrameLayout root. inflate controls attachment itself, so the binding always wraps the player
 * layout's own root.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/player: a video page's player view and its spinner. */
public final class PlayerBinding {
  private final FrameLayout rootView;
  public final StyledPlayerView playerView;
  public final ProgressBar progressBar;

  private PlayerBinding(FrameLayout root) {
    this.rootView = root;
    playerView = root.findViewById(R.id.playerView);
    progressBar = root.findViewById(R.id.progressBar);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static PlayerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflates unattached, so root is the player layout rather than parent. It is then
    // added by hand when requested, which means parent must be non-null in that case.
    View root = inflater.inflate(R.layout.player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new PlayerBinding((FrameLayout) root);
  }
}
