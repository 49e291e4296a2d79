/*
 * Binds an existing player_controls subtree. bind casts the given root to a LinearLayout, and the
 * constructor finds each control beneath it once, by id. No views are created here, so the caller
 * must already hold an inflated controls view, as AppBarPagerBinding does.
 */
package viewbinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/player_controls, the viewer's playback controls. */
public final class PlayerControlsBinding {
  private final LinearLayout rootView;
  public final TextView duration;
  public final ImageView forward10Button;
  public final ImageView icon;
  public final TextView label;
  public final ProgressBar loading;
  public final ImageView playPauseButton;
  public final ImageView replay5Button;
  public final SeekBar slider;
  public final TextView time;

  /**
   * The lookups run once, so each field keeps pointing at the same view for the binding's
   * lifetime.
   */
  private PlayerControlsBinding(LinearLayout rootView) {
    this.rootView = rootView;
    duration = rootView.findViewById(R.id.duration);
    forward10Button = rootView.findViewById(R.id.forward10_button);
    icon = rootView.findViewById(R.id.icon);
    label = rootView.findViewById(R.id.label);
    loading = rootView.findViewById(R.id.loading);
    playPauseButton = rootView.findViewById(R.id.play_pause_button);
    replay5Button = rootView.findViewById(R.id.replay5_button);
    slider = rootView.findViewById(R.id.slider);
    time = rootView.findViewById(R.id.time);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * root must be a LinearLayout, or the cast throws ClassCastException.
   */
  public static PlayerControlsBinding bind(View root) {
    return new PlayerControlsBinding((LinearLayout) root);
  }
}
