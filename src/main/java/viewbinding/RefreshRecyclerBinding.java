/*
 * Pairs the refresh_recycler layout's root, a SwipeRefreshLayout exposed as refreshLayout, with
 * the RecyclerView found inside it by id.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/refresh_recycler. */
public final class RefreshRecyclerBinding {
  public final SwipeRefreshLayout refreshLayout;
  public final RecyclerView recyclerView;

  private RefreshRecyclerBinding(SwipeRefreshLayout rootView) {
    refreshLayout = rootView;
    recyclerView = rootView.findViewById(R.id.recycler_view);
  }

  public SwipeRefreshLayout getRoot() {
    return refreshLayout;
  }

  public static RefreshRecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The inflated view is cast straight to SwipeRefreshLayout, so the layout's root element must
    // be one, or a ClassCastException follows.
    return new RefreshRecyclerBinding((SwipeRefreshLayout) inflater.inflate(R.layout.refresh_recycler, parent, attachToParent));
  }
}
