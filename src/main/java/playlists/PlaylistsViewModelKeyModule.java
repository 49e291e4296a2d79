package playlists;

// Marks PlaylistsViewModel as created through the graph's view-model map.
public final class PlaylistsViewModelKeyModule {
  private PlaylistsViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
