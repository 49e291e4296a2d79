/*
 * Static setters that give a RemoteMessagingService its settings, NotificationManager, content
 * notifier and resource controller. Each call writes one field of the instance directly. The
 * fields are separate, so the order of calls does not matter, and repeating a call replaces the
 * earlier value.
 */
package messaging;

import android.app.NotificationManager;

import app.di.AppSettings;
import app.images.WebResourceController;
import app.notification.ContentNotifier;
import vn.dalrarix.VOALearningEnglish.services.RemoteMessagingService;

// Field injection helpers for RemoteMessagingService.
public abstract class RemoteMessagingServiceInjector {
  public static void injectAppSettings(RemoteMessagingService instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  /**
   * The NotificationManager comes from the graph and is written to the field, so the service gets
   * it by injection.
   */
  public static void injectNotificationManager(RemoteMessagingService instance,
      NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }

  /** The service keeps the notifier under the name remoteNotificationBuilder. */
  public static void injectContentNotifier(RemoteMessagingService instance,
      ContentNotifier contentNotifier) {
    instance.remoteNotificationBuilder = contentNotifier;
  }

  public static void injectWebResourceController(RemoteMessagingService instance,
      WebResourceController webResourceController) {
    instance.webResourceController = webResourceController;
  }
}
