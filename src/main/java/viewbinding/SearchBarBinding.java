/*
 * Binds the search_bar layout's app bar, search field and included empty-state toolbar. The
 * toolbar is wrapped in its own AppToolbarBinding rather than kept as a plain view.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.SearchView;
import com.google.android.material.appbar.AppBarLayout;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/search_bar, the Search screen. */
public final class SearchBarBinding {
  private final LinearLayout rootView;
  public final AppBarLayout appBar;
  public final AppToolbarBinding emptyState;
  public final SearchView searchView;

  private SearchBarBinding(LinearLayout rootView) {
    this.rootView = rootView;
    appBar = rootView.findViewById(R.id.app_bar);
    emptyState = AppToolbarBinding.bind(rootView.findViewById(R.id.empty_state));
    searchView = rootView.findViewById(R.id.search_view);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SearchBarBinding inflate(LayoutInflater inflater) {
    // It is inflated with no parent, so nothing is attached and the caller decides where the
    // returned root goes.
    return new SearchBarBinding((LinearLayout) inflater.inflate(R.layout.search_bar, null, false));
  }
}
