/*
 * Inflates the epoxy_toolbar layout and finds its toolbar and list once, by id, under the
 * LinearLayout root returned by getRoot.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/epoxy_toolbar. */
public final class EpoxyToolbarBinding {
  private final LinearLayout rootView;
  public final Toolbar toolbar;
  public final RecyclerView recyclerView;

  private EpoxyToolbarBinding(LinearLayout rootView) {
    this.rootView = rootView;
    toolbar = rootView.findViewById(R.id.toolbar);
    recyclerView = rootView.findViewById(R.id.recycler_view);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static EpoxyToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates with the given parent's layout params; attachToParent decides whether the view is
    // added to parent.
    return new EpoxyToolbarBinding((LinearLayout) inflater.inflate(R.layout.epoxy_toolbar, parent, attachToParent));
  }
}
