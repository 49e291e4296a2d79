/*
 * Static setter that writes an AppNavigator into a PlaylistsFragment's appNavigator field,
 * replacing any earlier value.
 */
package playlists;

import app.di.AppNavigator;
import app.playlists.PlaylistsFragment;

// Field injection helpers for PlaylistsFragment.
public abstract class PlaylistsFragmentInjector {
  public static void injectAppNavigator(PlaylistsFragment instance, AppNavigator appNavigator) {
    instance.appNavigator = appNavigator;
  }
}
