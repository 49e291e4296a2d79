/*
 * Inflates activity_innl_webview without a parent. The constructor finds the app bar, the toolbar,
 * the web view and the loading bar once, and keeps them as final fields for the browser screen.
 * getRoot gives the view to set as the content.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import com.google.android.material.appbar.AppBarLayout;
import viewbinding.AppToolbarBinding;
import vn.dalrarix.VOALearningEnglish.R;

/** View binding for layout/activity_innl_webview: the browser's app bar, web view and loading bar. */
public final class ActivityInnlWebviewBinding {
  public final LinearLayout rootLayout;
  public final AppBarLayout appBar;
  public final AppToolbarBinding toolbarLayout;
  public final WebView webView;
  public final ContentLoadingProgressBar loadingView;

  private ActivityInnlWebviewBinding(LinearLayout rootLayout) {
    this.rootLayout = rootLayout;
    appBar = rootLayout.findViewById(R.id.appBar);
    // The toolbar is bound through its own nested binding on the view with id toolbarLayout.
    toolbarLayout = AppToolbarBinding.bind(rootLayout.findViewById(R.id.toolbarLayout));
    webView = rootLayout.findViewById(R.id.webView);
    // The loading bar is a ContentLoadingProgressBar, whose show and hide calls the screen can
    // make while a page loads.
    loadingView = rootLayout.findViewById(R.id.loadingView);
  }

  public View getRoot() {
    return rootLayout;
  }

  public static ActivityInnlWebviewBinding inflate(LayoutInflater inflater) {
    // The layout is inflated with no parent and is not attached; the caller adds the root to the
    // window.
    return new ActivityInnlWebviewBinding(
        (LinearLayout) inflater.inflate(R.layout.activity_innl_webview, null, false));
  }
}
