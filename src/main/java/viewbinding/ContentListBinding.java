/*
 * Inflates the content_list layout and finds its refresh container and Epoxy list by id under the
 * progress layout root. The root doubles as the progressLayout field and the value of getRoot.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.vlonjatg.progressactivity.ProgressFrameLayout;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/content_list, the content lists (BaseContentFragment). */
public final class ContentListBinding {
  public final ProgressFrameLayout progressLayout;
  public final SwipeRefreshLayout swipeRefresh;
  public final EpoxyRecyclerView recyclerView;

  /**
   * The root itself is the progress layout, so it needs no lookup.
   */
  private ContentListBinding(ProgressFrameLayout rootView) {
    progressLayout = rootView;
    swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
    recyclerView = rootView.findViewById(R.id.recycler_view);
  }

  public ProgressFrameLayout getRoot() {
    return progressLayout;
  }

  public static ContentListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates with the given parent's layout params; attachToParent decides whether the view is
    // added to parent.
    return new ContentListBinding((ProgressFrameLayout) inflater.inflate(R.layout.content_list, parent, attachToParent));
  }
}
