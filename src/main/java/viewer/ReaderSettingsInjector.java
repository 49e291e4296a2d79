/*
 * A single static setter that writes an AppSettings into a ReaderSettingsDialogFragment's
 * appSettings field, replacing any value it held.
 */
package viewer;

import app.di.AppSettings;
import vn.dalrarix.VOALearningEnglish.ui.viewer.ReaderSettingsDialogFragment;

// Field injection helpers for ReaderSettingsDialogFragment.
public abstract class ReaderSettingsInjector {
  public static void injectAppSettings(ReaderSettingsDialogFragment instance,
      AppSettings appSettings) {
    instance.appSettings = appSettings;
  }
}
