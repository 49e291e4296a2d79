/*
 * Three puts, then a get of "a", must move "a" behind "b" and "c" in the entry order, so reading
 * counts as a use.
 */
package app.cache

import org.junit.Assert.assertEquals
import org.junit.Test

class LruCacheTest {
    @Test
    fun entriesRunLeastRecentlyUsedFirst() {
        val cache = LruCache<String, Int>(4, 0.75f)
        cache.put("a", 1)
        cache.put("b", 2)
        cache.put("c", 3)
        cache.get("a")
        assertEquals(listOf("b", "c", "a"), cache.entries().map { it.key })
    }
}
