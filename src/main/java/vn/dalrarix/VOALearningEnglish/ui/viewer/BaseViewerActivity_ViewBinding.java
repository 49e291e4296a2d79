/*
 * Binds every view field the shared viewer screen needs, including the toolbar, player controls,
 * slider, time labels, progress indicators and the bottom list, from a source view into a
 * BaseViewerActivity, and nulls them all on unbind. The article and video viewer bindings run this
 * constructor as their first step and call this unbind last, so these fields are set before and
 * cleared after theirs.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.epoxy.EpoxyRecyclerView;
import vn.dalrarix.VOALearningEnglish.R;
import com.google.android.material.appbar.AppBarLayout;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class BaseViewerActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled on the first unbind; it is the only record of whether this
   * binding is still live, and it is kept apart from the same-named field in subclasses.
   */
  private BaseViewerActivity target;

  /**
   * Each lookup is required: a view absent from source, or not of the stated class, makes Butter
   * Knife throw an IllegalStateException, leaving the fields bound so far in place.
   */
  public BaseViewerActivity_ViewBinding(BaseViewerActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, 2131296833, "field 'rootView'", RelativeLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, 2131296355, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, 2131296977, "field 'toolbar'", Toolbar.class);
    // fragmentView is kept as a plain View with no class check, so any view type found there is
    // accepted.
    target.fragmentView = Utils.findRequiredView(source, 2131296548, "field 'fragmentView'");
    target.playerControls = Utils.findRequiredViewAsType(source, 2131296796, "field 'playerControls'", LinearLayout.class);
    target.playerPlayPause = Utils.findRequiredViewAsType(source, 2131296799, "field 'playerPlayPause'", ImageView.class);
    target.playerProgressBar = Utils.findRequiredViewAsType(source, 2131296803, "field 'playerProgressBar'", CircularProgressBar.class);
    target.playerPlayPrev = Utils.findRequiredViewAsType(source, 2131296800, "field 'playerPlayPrev'", ImageView.class);
    target.playerPlayNext = Utils.findRequiredViewAsType(source, 2131296798, "field 'playerPlayNext'", ImageView.class);
    target.playerPlaylist = Utils.findRequiredViewAsType(source, 2131296802, "field 'playerPlaylist'", IconicsImageView.class);
    target.playerPlaySpeed = Utils.findRequiredViewAsType(source, 2131296801, "field 'playerPlaySpeed'", TextView.class);
    target.playerSlider = Utils.findRequiredViewAsType(source, 2131296806, "field 'playerSlider'", SeekBar.class);
    target.playerDuration = Utils.findRequiredViewAsType(source, 2131296797, "field 'playerDuration'", TextView.class);
    target.playerProgress = Utils.findRequiredViewAsType(source, 2131296804, "field 'playerProgress'", TextView.class);
    target.playerReplay5 = Utils.findRequiredViewAsType(source, 2131296805, "field 'playerReplay5'", IconicsTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.bottomRecyclerView = Utils.findRequiredViewAsType(source, 2131296379, "field 'bottomRecyclerView'", EpoxyRecyclerView.class);
  }

  @Override
  public void unbind() {
    BaseViewerActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This only drops the activity's references to the views; no listeners were set here, so none
    // need removing.
    target.rootView = null;
    target.appbar = null;
    target.toolbar = null;
    target.fragmentView = null;
    target.playerControls = null;
    target.playerPlayPause = null;
    target.playerProgressBar = null;
    target.playerPlayPrev = null;
    target.playerPlayNext = null;
    target.playerPlaylist = null;
    target.playerPlaySpeed = null;
    target.playerSlider = null;
    target.playerDuration = null;
    target.playerProgress = null;
    target.playerReplay5 = null;
    target.progressBar = null;
    target.bottomRecyclerView = null;
  }
}
