/*
 * Static setters that give an AddToPlaylistFragment its collection service and resource controller
 * by writing its fields directly.
 */
package playlists;

import app.collection.CollectionService;
import app.images.WebResourceController;
import app.playlists.AddToPlaylistFragment;

// Field injection helpers for AddToPlaylistFragment.
public abstract class AddToPlaylistInjector {
  /**
   * The collection service goes into the fragment's field named contentRepository.
   */
  public static void injectCollectionService(AddToPlaylistFragment instance,
      CollectionService collectionService) {
    instance.contentRepository = collectionService;
  }

  public static void injectWebResourceController(AddToPlaylistFragment instance,
      WebResourceController webResourceController) {
    instance.webResourceController = webResourceController;
  }
}
