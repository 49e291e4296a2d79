/*
 * Static setters that each assign one injected dependency to a field of MainApplication: the
 * config, the settings, the media service connection and the web resource controller.
 */
package components;

import app.di.AppConfig;
import app.di.AppSettings;
import app.images.WebResourceController;
import vn.dalrarix.VOALearningEnglish.MainApplication;
import vn.dalrarix.VOALearningEnglish.services.MediaServiceConnection;

// Field injection helpers for MainApplication.
public abstract class ApplicationInjector {
  public static void injectAppConfig(MainApplication instance, AppConfig appConfig) {
    instance.appConfig = appConfig;
  }

  public static void injectAppSettings(MainApplication instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  /**
   * Each setter only assigns the field; the order of calls does not matter.
   */
  public static void injectMediaServiceConnection(MainApplication instance,
      MediaServiceConnection mediaServiceConnection) {
    instance.mediaServiceConnection = mediaServiceConnection;
  }

  public static void injectWebResourceController(MainApplication instance,
      WebResourceController webResourceController) {
    instance.webResourceController = webResourceController;
  }
}
