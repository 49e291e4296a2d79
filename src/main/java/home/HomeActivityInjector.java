/*
 * Static setters that each write one dependency into the same-named field of a HomeActivity, with
 * no checks. The calls touch separate fields, so their order does not matter. Calling one again
 * replaces the earlier value.
 */
package home;

import app.collection.CollectionService;
import app.di.AppGlobal;
import app.di.AppNavigator;
import vn.dalrarix.VOALearningEnglish.services.MediaServiceConnection;
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity;

// Field injection helpers for HomeActivity.
public abstract class HomeActivityInjector {
  public static void injectCollectionService(HomeActivity instance,
      CollectionService collectionService) {
    // Writes straight into the activity's field, so that field must be visible to this package.
    instance.collectionService = collectionService;
  }

  public static void injectMediaServiceConnection(HomeActivity instance,
      MediaServiceConnection mediaServiceConnection) {
    instance.mediaServiceConnection = mediaServiceConnection;
  }

  public static void injectAppGlobal(HomeActivity instance, AppGlobal appGlobal) {
    instance.appGlobal = appGlobal;
  }

  public static void injectAppNavigator(HomeActivity instance, AppNavigator appNavigator) {
    instance.appNavigator = appNavigator;
  }
}
