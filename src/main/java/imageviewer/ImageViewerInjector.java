/*
 * Static setter that gives an INNLImageViewerActivity its WebResourceController by writing the
 * instance's field directly, overwriting any earlier value.
 */
package imageviewer;

import app.images.WebResourceController;

import vn.dalrarix.sdk.ui.activities.INNLImageViewerActivity;

// Field injection helpers for INNLImageViewerActivity.
public abstract class ImageViewerInjector {
  public static void injectWebResourceController(INNLImageViewerActivity instance,
      WebResourceController webResourceController) {
    instance.webResourceController = webResourceController;
  }
}
