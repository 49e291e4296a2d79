/*
 * Holds the views of the progress_indicator layout, each looked up once by id in the constructor
 * and kept as a public final field, so callers never search the tree again; inflate is the only
 * way to get an instance.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/progress_indicator, the mini player bar. */
public final class ProgressIndicatorBinding {
  private final FrameLayout rootView;
  public final ImageView badge;
  public final TextView caption;
  public final ImageView coverImage;
  public final ImageView icon;
  public final ProgressBar progressBar;
  public final ProgressBar spinner;
  public final TextView subtitle;
  public final TextView title;

  private ProgressIndicatorBinding(FrameLayout rootView) {
    this.rootView = rootView;
    badge = rootView.findViewById(R.id.badge);
    caption = rootView.findViewById(R.id.caption);
    coverImage = rootView.findViewById(R.id.cover_image);
    icon = rootView.findViewById(R.id.icon);
    progressBar = rootView.findViewById(R.id.progress_bar);
    spinner = rootView.findViewById(R.id.spinner);
    subtitle = rootView.findViewById(R.id.subtitle);
    title = rootView.findViewById(R.id.title);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ProgressIndicatorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view the layout root instead of the
    // parent, and it is added by hand only when asked. The cast below needs that root to be a
    // FrameLayout, and attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.progress_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ProgressIndicatorBinding((FrameLayout) root);
  }
}
