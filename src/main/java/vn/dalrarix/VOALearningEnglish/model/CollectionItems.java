package vn.dalrarix.VOALearningEnglish.model;

import app.collection.CollectionService;
import app.links.MediaCollection;
import media.CollectionEntry;
import app.media.ContentItem;
import vn.dalrarix.VOALearningEnglish.MainApplication;

/**
 * The older screens' item helpers, for an article or a video given as Object: membership in the
 * local collections (-2 liked, -3 offline, -4 history), likes and removal, on the collection
 * service the current screens use.
 */
public class CollectionItems {

    private static CollectionService service() {
        return MainApplication.getInstance().getCollectionService();
    }

    /** True when the item has an entry in the local collection of this id. */
    public static boolean isInCollection(Object item, int collectionId) {
        if (!(item instanceof ContentItem)) return false;
        for (CollectionEntry entry : service().getCollectionEntriesForUser((ContentItem) item, null)) {
            if (entry.getCollectionId() == collectionId) return true;
        }
        return false;
    }

    public static int getLikeCount(Object item) {
        return item instanceof ContentItem ? ((ContentItem) item).getLikeCount() : 0;
    }

    public static String getTitle(Object item) {
        return item instanceof ContentItem ? ((ContentItem) item).getTitle() : null;
    }

    /** The item's folder, relative to the files directory. */
    public static String getRelPath(Object item) {
        return item instanceof ContentItem ? ((ContentItem) item).getRelPath() : null;
    }

    public static void removeFromCollection(Object item, int collectionId, boolean notify) {
        if (item instanceof ContentItem) {
            service().deleteContentItem((ContentItem) item, MediaCollection.findCollectionInfo(collectionId));
        }
    }

    /** Likes the item: it joins the liked collection (-2) and its like count rises. */
    public static void handleLike(Object item) {
        if (item instanceof ContentItem) service().like((ContentItem) item);
    }

    public static void handleUnlike(Object item) {
        if (item instanceof ContentItem) service().unlike((ContentItem) item);
    }
}
