/*
 * Connects the reader settings dialog to its views. It fills the text size label, the auto-repeat
 * switch and two button lists, and it routes the switch's checked changes and five button clicks
 * to the dialog's handlers. The five clicked views and the switch are also kept in fields of this
 * binding, so unbind can detach their listeners after clearing the dialog's fields. Unbind may run
 * only once.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikepenz.iconics.view.IconicsTextView;

public final class ReaderSettingsDialog_ViewBinding implements Unbinder {
  private ReaderSettingsDialog target;

  /**
   * These references are kept only so unbind can detach the listeners set in the constructor.
   */
  private View autoRepeatSwitchView;

  private View backgroundButtonView1;

  private View backgroundButtonView2;

  private View backgroundButtonView3;

  private View textSizeButtonView1;

  private View textSizeButtonView2;

  public ReaderSettingsDialog_ViewBinding(final ReaderSettingsDialog target, View source) {
    this.target = target;

    target.textSizeText = Utils.findRequiredViewAsType(source, 2131296960, "field 'textSizeText'", TextView.class);
    View view;
    // One view serves both as the autoRepeatSwitch field and as the source of checked-change
    // events, so it is looked up once and cast afterwards; the description string names both uses
    // for the error raised if it is absent.
    view = Utils.findRequiredView(source, 2131296363, "field 'autoRepeatSwitch' and method 'onAutoRepeatChanged$app_release'");
    target.autoRepeatSwitch = Utils.castView(view, 2131296363, "field 'autoRepeatSwitch'", SwitchCompat.class);
    autoRepeatSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // castParam checks that the CompoundButton is a SwitchCompat before the handler gets it,
        // and throws if it is not.
        target.onAutoRepeatChanged$app_release(Utils.castParam(buttonView, "onCheckedChanged", 0, "onAutoRepeatChanged$app_release", 0, SwitchCompat.class));
      }
    });
    view = Utils.findRequiredView(source, 2131297018, "method 'onBackgroundSelected$app_release'");
    backgroundButtonView1 = view;
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable step has run on
    // the main thread, so a rapid double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All three background buttons call the same handler, which gets the clicked Button and
        // must tell them apart itself.
        target.onBackgroundSelected$app_release(Utils.castParam(clickedView, "doClick", 0, "onBackgroundSelected$app_release", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, 2131296374, "method 'onBackgroundSelected$app_release'");
    backgroundButtonView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackgroundSelected$app_release(Utils.castParam(clickedView, "doClick", 0, "onBackgroundSelected$app_release", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, 2131296872, "method 'onBackgroundSelected$app_release'");
    backgroundButtonView3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackgroundSelected$app_release(Utils.castParam(clickedView, "doClick", 0, "onBackgroundSelected$app_release", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, 2131296958, "method 'onTextSizeChange$app_release'");
    textSizeButtonView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Both text size controls share onTextSizeChange$app_release and pass the clicked
        // IconicsTextView, so the handler decides which one was pressed.
        target.onTextSizeChange$app_release(Utils.castParam(clickedView, "doClick", 0, "onTextSizeChange$app_release", 0, IconicsTextView.class));
      }
    });
    view = Utils.findRequiredView(source, 2131296959, "method 'onTextSizeChange$app_release'");
    textSizeButtonView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTextSizeChange$app_release(Utils.castParam(clickedView, "doClick", 0, "onTextSizeChange$app_release", 0, IconicsTextView.class));
      }
    });
    // These lists look up the same views as the click bindings above, in a fixed order: the three
    // background buttons, then the two text size controls. Each lookup is required, so
    // listFilteringNull never has a null to drop, and the lists hold exactly three and two views.
    target.backgroundButtons = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, 2131297018, "field 'backgroundButtons'", Button.class), Utils.findRequiredViewAsType(source, 2131296374, "field 'backgroundButtons'", Button.class), Utils.findRequiredViewAsType(source, 2131296872, "field 'backgroundButtons'", Button.class));
    target.textSizeButtons = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, 2131296958, "field 'textSizeButtons'", IconicsTextView.class), Utils.findRequiredViewAsType(source, 2131296959, "field 'textSizeButtons'", IconicsTextView.class));
  }

  @Override
  public void unbind() {
    ReaderSettingsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textSizeText = null;
    target.autoRepeatSwitch = null;
    target.backgroundButtons = null;
    target.textSizeButtons = null;

    ((CompoundButton) autoRepeatSwitchView).setOnCheckedChangeListener(null);
    autoRepeatSwitchView = null;
    backgroundButtonView1.setOnClickListener(null);
    backgroundButtonView1 = null;
    backgroundButtonView2.setOnClickListener(null);
    backgroundButtonView2 = null;
    backgroundButtonView3.setOnClickListener(null);
    backgroundButtonView3 = null;
    textSizeButtonView1.setOnClickListener(null);
    textSizeButtonView1 = null;
    textSizeButtonView2.setOnClickListener(null);
    textSizeButtonView2 = null;
  }
}
