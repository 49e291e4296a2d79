/*
 * Static setter that writes an AppConfig into a SearchActivity's appConfig field, replacing any
 * earlier value.
 */
package search;

import app.di.AppConfig;
import vn.dalrarix.VOALearningEnglish.ui.search.SearchActivity;

// Field injection helpers for SearchActivity.
public abstract class SearchActivityInjector {
  public static void injectAppConfig(SearchActivity instance, AppConfig appConfig) {
    instance.appConfig = appConfig;
  }
}
