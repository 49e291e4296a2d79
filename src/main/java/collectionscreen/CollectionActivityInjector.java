/*
 * Static setters that place an AppGlobal and an AppNavigator into CollectionActivity's fields; the
 * values come from the caller.
 */
package collectionscreen;

import app.di.AppGlobal;
import app.di.AppNavigator;
import vn.dalrarix.VOALearningEnglish.ui.CollectionActivity;

// Field injection helpers for CollectionActivity.
public abstract class CollectionActivityInjector {
  public static void injectAppGlobal(CollectionActivity instance, AppGlobal appGlobal) {
    instance.appGlobal = appGlobal;
  }

  public static void injectAppNavigator(CollectionActivity instance, AppNavigator appNavigator) {
    instance.appNavigator = appNavigator;
  }
}
