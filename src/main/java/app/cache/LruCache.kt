/*
 * Wraps a LinkedHashMap in access order, so put and get move a key to the end and entries() runs
 * from least to most recently used. Nothing here evicts entries.
 */
package app.cache

class LruCache<K : Any, V : Any>(
    initialCapacity: Int,
    loadFactor: Float) {

    val map: LinkedHashMap<K, V> = LinkedHashMap(
        initialCapacity, loadFactor, true)

    fun put(key: K, value: V): V? {
        return map.put(key, value)
    }
    fun get(key: K): V? {
        return map[key]
    }
    fun remove(key: K): V? {
        return map.remove(key)
    }
    fun isEmpty(): Boolean {
        return map.isEmpty()
    }

    fun entries(): Set<MutableMap.MutableEntry<K, V>> {
        return map.entries
    }
}
