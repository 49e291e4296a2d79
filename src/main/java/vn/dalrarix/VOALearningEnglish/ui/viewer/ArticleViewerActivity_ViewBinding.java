/*
 * Binds the article viewer's web view and its two containers on top of the shared viewer bindings,
 * and releases them again on unbind.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

public final class ArticleViewerActivity_ViewBinding extends BaseViewerActivity_ViewBinding {
  private ArticleViewerActivity target;

  public ArticleViewerActivity_ViewBinding(ArticleViewerActivity target, View source) {
    // The parent binds the shared views first, so a missing shared view throws before these
    // lookups run.
    super(target, source);

    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, 2131297014, "field 'webView'", WebView.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, 2131296640, "field 'mainContainer'", RelativeLayout.class);
    target.fullscreenContainer = Utils.findRequiredViewAsType(source, 2131296555, "field 'fullscreenContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ArticleViewerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw here, before super.unbind is reached;
    // super.unbind then clears the shared fields through its own target field.
    this.target = null;

    target.webView = null;
    target.mainContainer = null;
    target.fullscreenContainer = null;

    super.unbind();
  }
}
