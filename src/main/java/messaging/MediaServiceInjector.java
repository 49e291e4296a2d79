/*
 * Static setters that fill a MediaService's fields with its dependencies: preferences, settings,
 * the collection service and the resource controller. Each call writes one separate field with no
 * checks, so the order does not matter.
 */
package messaging;

import android.content.SharedPreferences;

import app.collection.CollectionService;
import app.di.AppSettings;
import app.images.WebResourceController;

import vn.dalrarix.VOALearningEnglish.services.MediaService;

// Field injection helpers for MediaService.
public abstract class MediaServiceInjector {
  public static void injectSharedPreferences(MediaService instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectAppSettings(MediaService instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  /**
   * The collection service is stored in the service's field named contentRepository, not in one
   * named after its type.
   */
  public static void injectCollectionService(MediaService instance,
      CollectionService contentRepository) {
    instance.contentRepository = contentRepository;
  }

  public static void injectWebResourceController(MediaService instance,
      WebResourceController webResourceController) {
    instance.webResourceController = webResourceController;
  }
}
