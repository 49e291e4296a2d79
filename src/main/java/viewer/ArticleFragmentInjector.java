/*
 * Static setters that write an AppSettings and a WebResourceController into an ArticleFragment's
 * fields. Those fields must be visible to this package for the assignments to compile.
 */
package viewer;

import app.di.AppSettings;
import app.images.WebResourceController;
import vn.dalrarix.VOALearningEnglish.ui.viewer.ArticleFragment;

// Field injection helpers for ArticleFragment.
public abstract class ArticleFragmentInjector {
  public static void injectAppSettings(ArticleFragment instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectWebResourceController(ArticleFragment instance,
      WebResourceController webResourceController) {
    instance.webResourceController = webResourceController;
  }
}
