/*
 * Entry point the graph implements to fill in a SettingsActivity's injected fields.
 */
package settings;

import vn.dalrarix.VOALearningEnglish.ui.settings.SettingsActivity;

public interface SettingsActivityComponent {
  void injectSettingsActivity(SettingsActivity settingsActivity);
}
