/*
 * Finds the fragment's WebView by its required ID in the inflated view and stores it in mWebView;
 * ButterKnife.bind in onCreateView builds this, and onDestroyView calls unbind().
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.dalrarix.VOALearningEnglish.R;

public class ArticleViewFragment_ViewBinding implements Unbinder {
  private ArticleViewFragment target;

  @UiThread
  public ArticleViewFragment_ViewBinding(ArticleViewFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleViewFragment target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
