/*
 * Static setters that each write one dependency into the matching public lateinit field of an
 * ExternalLinkFragment, replacing any value already there.
 */
package externallink;

import app.di.AppSettings;
import app.images.WebResourceController;

// Field injection helpers for ExternalLinkFragment.
public abstract class ExternalLinkInjector {
  public static void injectWebResourceController(ExternalLinkFragment instance,
      WebResourceController webResourceController) {
    instance.webResourceController = webResourceController;
  }

  public static void injectAppSettings(ExternalLinkFragment instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }
}
