/*
 * Finds the RecyclerView with id recycler_view inside the fragment's inflated layout and stores it
 * in mRecyclerView. It fails at once if the view is missing or is not a RecyclerView, and unbind
 * clears that field.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.dalrarix.VOALearningEnglish.R;

public class ProgramListFragment_ViewBinding implements Unbinder {
  private ProgramListFragment target;

  @UiThread
  public ProgramListFragment_ViewBinding(ProgramListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramListFragment target = this.target;
    // Throws on a second call, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
