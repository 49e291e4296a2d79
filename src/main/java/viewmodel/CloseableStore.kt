package viewmodel

/**
 * A store that can contain [AutoCloseable] objects.
 */
public class CloseableStore {

    /**
     * Volatile, so the check made outside the lock sees a clear() done on another thread.
     */
    @Volatile private var closed = false
    private val lock = Any()
    private val closeableMap = mutableMapOf<String, AutoCloseable>()
    private val closeableSet = mutableSetOf<AutoCloseable>()

    /**
     * Adds a new [closeable] object to the set of closeables being managed by this store.
     *
     * **Note:** The added [closeable] object will be closed when the [clear] method is invoked.
     *
     * @param closeable the [closeable] object to add.
     */
    public fun addCloseable(closeable: AutoCloseable) {
        // After clear(), new closeables are closed right away instead of being kept.
        if (closed) {
            // Since the container does not exist anymore, just close the closeable object
            closeQuietly(closeable)
            return
        }

        synchronized(lock) {
            closeableSet += closeable
        }
    }

    /**
     * Adds a new [closeable] object to the map of closeables being managed by this store. If there
     * was already a closeable mapped by [key], the previous closeable will be closed and replaced.
     *
     * **Note:** The added [closeable] object will be closed when the [clear] method is invoked.
     *
     * @param key the key with which the specified [closeable] is to be associated.
     * @param closeable the [closeable] object to add.
     */
    public fun putCloseable(key: String, closeable: AutoCloseable) {
        if (closed) {
            // Since the container does not exist anymore, just close the closeable object
            closeQuietly(closeable)
            return
        }

        val oldCloseable = synchronized(lock) {
            // put returns the previous closeable for the key, or null if there was none. It is
            // closed outside the lock.
            closeableMap.put(key, closeable)
        }
        closeQuietly(oldCloseable)
    }

    /**
     * Retrieves an [AutoCloseable] from this store.
     *
     * Returns `null` when there is no [AutoCloseable] associated with the given [key].
     *
     * @param key the key with which the expected closeable is to be associated.
     *
     * @return the closeable associated with [key] or `null` if no closeables are associated with [key].
     */
    @Suppress("UNCHECKED_CAST")
    public fun <T : AutoCloseable> getCloseable(key: String): T? = synchronized(lock) {
        // T is erased, so this yields null only for an absent key. An object of another type fails
        // where the caller uses it as T.
        closeableMap[key] as? T
    }

    /**
     * Marks this store as closed and closes all closeables it manages.
     */
    public fun clear(): Unit {
        // Later calls do nothing, so clear() closes each managed object only once.
        if (closed) {
            // Already closed, ignore
            return
        }
        // Set before the sweep, so later add and put calls close their argument instead of storing
        // it.
        closed = true

        synchronized(lock) {
            for (closeable in closeableMap.values) {
                closeQuietly(closeable)
            }
            for (closeable in closeableSet) {
                closeQuietly(closeable)
            }
            closeableSet.clear()
        }
    }

    private fun closeQuietly(closeable: AutoCloseable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
