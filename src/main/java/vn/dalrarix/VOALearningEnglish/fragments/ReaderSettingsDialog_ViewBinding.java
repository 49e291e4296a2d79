/*
 * Wires the reader settings dialog to its layout. Each field gets its view by id, and the six
 * controls get listeners that forward to the dialog's handler methods, with the view cast to the
 * parameter type each handler expects. Each lookup fails at once if the view is missing or of the
 * wrong type. The views that received listeners are kept so unbind can detach them after nulling
 * the fields, and unbind can run only once.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikepenz.iconics.view.IconicsTextView;

import vn.dalrarix.VOALearningEnglish.R;

public class ReaderSettingsDialog_ViewBinding implements Unbinder {
  private ReaderSettingsDialog target;

  /**
   * Views that carry a listener, kept so unbind can remove it. Index 0 is the switch, 1 to 3 are
   * the theme buttons, and 4 and 5 are the size buttons.
   */
  private View views[];

  @UiThread
  public ReaderSettingsDialog_ViewBinding(ReaderSettingsDialog target, View source) {
    this.target = target;

    View view;
    target.mTextSizeText = Utils.findRequiredViewAsType(source, R.id.text_size_value_text, "field 'mTextSizeText'", TextView.class);
    // One lookup serves both the field and the listener, so the description names both for the
    // error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.auto_repeat_switch, "field 'mAutoRepeatSwitch' and method 'onAutoRepeatChanged'");
    target.mAutoRepeatSwitch = Utils.castView(view, R.id.auto_repeat_switch, "field 'mAutoRepeatSwitch'", SwitchCompat.class);
    views = new View[8];
    views[0] = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
          CompoundButton p0,
          boolean p1) {
        // castParam turns the CompoundButton the listener receives into the SwitchCompat that
        // onAutoRepeatChanged takes.
        target.onAutoRepeatChanged(
          Utils.castParam(p0, "onCheckedChanged", 0, "onAutoRepeatChanged", 0, SwitchCompat.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.white_background_button, "method 'onBackgroundSelected'");
    views[1] = view;
    // DebouncingOnClickListener drops clicks on any debounced view until the main thread
    // re-enables them after the current click, so a double tap runs onBackgroundSelected once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundSelected(
          Utils.castParam(p0, "doClick", 0, "onBackgroundSelected", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.black_background_button, "method 'onBackgroundSelected'");
    views[2] = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundSelected(
          Utils.castParam(p0, "doClick", 0, "onBackgroundSelected", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.sepia_background_button, "method 'onBackgroundSelected'");
    views[3] = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundSelected(
          Utils.castParam(p0, "doClick", 0, "onBackgroundSelected", 0, Button.class));
      }
    });
    // Both size buttons call the same handler, which tells minus from plus by comparing the view
    // with mTextSizeButtons.
    view = Utils.findRequiredView(source, R.id.text_size_minus_button, "method 'onTextSizeChange'");
    views[4] = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextSizeChange(
          Utils.castParam(p0, "doClick", 0, "onTextSizeChange", 0, IconicsTextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.text_size_plus_button, "method 'onTextSizeChange'");
    views[5] = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextSizeChange(
          Utils.castParam(p0, "doClick", 0, "onTextSizeChange", 0, IconicsTextView.class));
      }
    });
    // Each element is found again by id and placed in the order given: white, black, sepia.
    // themeNames and onBackgroundSelected rely on that order. Required lookups throw instead of
    // returning null, so the filter keeps all three.
    target.mBackgroundButtons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.white_background_button, "field 'mBackgroundButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.black_background_button, "field 'mBackgroundButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.sepia_background_button, "field 'mBackgroundButtons'", Button.class));
    // Minus first and plus second, giving the indexes 0 and 1 that the dialog tests.
    target.mTextSizeButtons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.text_size_minus_button, "field 'mTextSizeButtons'", IconicsTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.text_size_plus_button, "field 'mTextSizeButtons'", IconicsTextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    ReaderSettingsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextSizeText = null;
    target.mAutoRepeatSwitch = null;
    target.mBackgroundButtons = null;
    target.mTextSizeButtons = null;

    ((CompoundButton) views[0]).setOnCheckedChangeListener(null);
    views[0] = null;
    // Listeners are removed after the fields are cleared, so no later click or check change
    // reaches the dialog.
    views[1].setOnClickListener(null);
    views[1] = null;
    views[2].setOnClickListener(null);
    views[2] = null;
    views[3].setOnClickListener(null);
    views[3] = null;
    views[4].setOnClickListener(null);
    views[4] = null;
    views[5].setOnClickListener(null);
    views[5] = null;
  }
}
