/*
 * Checks how ItemRef turns deep-link paths and collection entries into a type and an id, and that
 * a trailing slash, an article page without a leading number, or an entry that is not an article
 * gives null.
 */
package app.links

import app.media.ItemRef
import app.media.ItemRef.DeepLinkType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import vn.dalrarix.VOALearningEnglish.data.models.CollectionItem

class ShareLinksTest {
    @Test
    fun deepLinkPathsAndEntriesGiveItemRefs() {
        assertEquals(ItemRef(DeepLinkType.VIDEO, "12"), ItemRef.fromPath("/videos/12"))
        assertEquals(ItemRef(DeepLinkType.PROGRAM, "7"), ItemRef.fromPath("/programs/7"))
        assertEquals(ItemRef(DeepLinkType.PLAYLIST, "Xy3kQ"), ItemRef.fromPath("/playlists/Xy3kQ"))
        // For an article page, the id is the digits before the first hyphen, and the rest of the
        // file name is dropped.
        assertEquals(ItemRef(DeepLinkType.ARTICLE, "123"), ItemRef.fromPath("/a/123-some-title.html"))
        assertNull(ItemRef.fromPath("/videos/12/"))
        assertNull(ItemRef.fromPath("/a/about-us.html"))

        assertEquals(ItemRef(DeepLinkType.ARTICLE, "5"), ItemRef.fromCollectionItem(CollectionItem(null, -2, "Article", 5)))
        assertNull(ItemRef.fromCollectionItem(CollectionItem(null, -2, "Program", 5)))
    }
}
