/*
 * Static setter that writes an AppNavigator into a ui.home.ProgramListFragment's appNavigator
 * field, replacing any earlier value.
 */
package home;

import app.di.AppNavigator;
import ui.home.ProgramListFragment;

// Field injection helpers for ProgramListFragment.
public abstract class ProgramListFragmentInjector {
  public static void injectAppNavigator(ProgramListFragment instance, AppNavigator appNavigator) {
    instance.appNavigator = appNavigator;
  }
}
