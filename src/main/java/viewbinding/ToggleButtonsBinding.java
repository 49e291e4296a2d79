/*
 * Binds the toggle_buttons layout: a Material toggle group, a message text and two buttons for
 * lowering and raising the text size. Each is looked up by id once in the constructor and kept as
 * a public final field.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/toggle_buttons: the reader settings (background, text size). */
public final class ToggleButtonsBinding {
  private final LinearLayout rootView;
  public final MaterialButtonToggleGroup toggleGroup;
  public final TextView message;
  public final Button textSizeMinusButton;
  public final Button textSizePlusButton;

  private ToggleButtonsBinding(LinearLayout root) {
    this.rootView = root;
    toggleGroup = root.findViewById(R.id.toggleGroup);
    message = root.findViewById(R.id.message);
    textSizeMinusButton = root.findViewById(R.id.textSizeMinusButton);
    textSizePlusButton = root.findViewById(R.id.textSizePlusButton);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ToggleButtonsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view the layout root, and it is added
    // to parent only when asked. A null parent works only when attachToParent is false.
    View root = inflater.inflate(R.layout.toggle_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ToggleButtonsBinding((LinearLayout) root);
  }
}
