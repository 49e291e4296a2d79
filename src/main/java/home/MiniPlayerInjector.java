/*
 * Static setters that each write one dependency into a MiniPlayerFragment's field of the same
 * name. The calls touch separate fields, so they can run in any order. A repeated call overwrites
 * the earlier value.
 */
package home;

import app.di.AppSettings;
import app.images.WebResourceController;
import vn.dalrarix.VOALearningEnglish.services.MediaServiceConnection;
import vn.dalrarix.VOALearningEnglish.ui.home.MiniPlayerFragment;

// Field injection helpers for MiniPlayerFragment.
public abstract class MiniPlayerInjector {
  public static void injectAppSettings(MiniPlayerFragment instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectMediaServiceConnection(MiniPlayerFragment instance,
      MediaServiceConnection mediaServiceConnection) {
    instance.mediaServiceConnection = mediaServiceConnection;
  }

  /**
   * Takes the same WebResourceController type that the other injectors here hand to their
   * fragments and services.
   */
  public static void injectWebResourceController(MiniPlayerFragment instance,
      WebResourceController webResourceController) {
    instance.webResourceController = webResourceController;
  }
}
