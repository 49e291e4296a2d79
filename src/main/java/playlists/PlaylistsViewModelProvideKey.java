package playlists;

// Key of PlaylistsViewModel in the set of view-model keys an activity's factory accepts: dagger's
// LazyClassKeyMap looks a class up by its name.
public final class PlaylistsViewModelProvideKey {
  public static String lazyClassKeyName = "app.playlists.PlaylistsViewModel";

  private PlaylistsViewModelProvideKey() {
  }
}
