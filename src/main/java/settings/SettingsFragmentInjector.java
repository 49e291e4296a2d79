package settings;

import app.collection.CollectionService;
import app.di.AppConfig;
import app.di.AppSettings;
import app.settings.SettingsFragment;

// Field injection helpers for SettingsFragment.
public abstract class SettingsFragmentInjector {
  public static void injectAppConfig(SettingsFragment instance, AppConfig appConfig) {
    instance.appConfig = appConfig;
  }

  public static void injectAppSettings(SettingsFragment instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  // The fragment keeps the collection service in its contentRepository field.
  public static void injectCollectionService(SettingsFragment instance,
      CollectionService collectionService) {
    instance.contentRepository = collectionService;
  }
}
