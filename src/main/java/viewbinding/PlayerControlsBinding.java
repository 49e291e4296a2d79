package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/player_controls: the player bar of the content viewer. */
public final class PlayerControlsBinding {
  private final LinearLayout rootView;
  public final ImageView playPauseButton;
  public final ProgressBar loading;
  public final TextView replay5Button;
  public final TextView duration;
  public final SeekBar slider;
  public final TextView label;
  public final TextView forward10Button;
  public final TextView time;
  public final ImageView icon;

  private PlayerControlsBinding(LinearLayout root) {
    this.rootView = root;
    playPauseButton = root.findViewById(R.id.playPauseButton);
    loading = root.findViewById(R.id.loading);
    replay5Button = root.findViewById(R.id.replay5Button);
    duration = root.findViewById(R.id.duration);
    slider = root.findViewById(R.id.slider);
    label = root.findViewById(R.id.label);
    forward10Button = root.findViewById(R.id.forward10Button);
    time = root.findViewById(R.id.time);
    icon = root.findViewById(R.id.icon);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PlayerControlsBinding bind(View root) {
    return new PlayerControlsBinding((LinearLayout) root);
  }

  public static PlayerControlsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.player_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
