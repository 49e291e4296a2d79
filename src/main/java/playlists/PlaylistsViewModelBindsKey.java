package playlists;

// Key of PlaylistsViewModel's provider in the view-model map: dagger's LazyClassKeyMap looks a
// class up by its name.
public final class PlaylistsViewModelBindsKey {
  public static String lazyClassKeyName = "app.playlists.PlaylistsViewModel";

  private PlaylistsViewModelBindsKey() {
  }
}
