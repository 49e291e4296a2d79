/*
 * Saves streams to, and finds them in, a disk cache under a named cache directory. Each call opens
 * a new LruDiskCache that names files by MD5 of the key and is capped at 50 MB. Null means the
 * directory was unavailable or the cache failed to open.
 */
package app.images

import android.content.Context
import app.util.StoragePaths
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import java.io.File
import java.io.IOException
import java.io.InputStream

class DiskCache(
    val context: Context,
    val name: String) {

    fun openCache(): LruDiskCache? {
        val cacheDir = StoragePaths.getCacheDir(
            context, name) ?: return null
        try {
            return LruDiskCache(
                File(cacheDir),
                Md5FileNameGenerator(),
                BYTES_50_MB.toLong())
        } catch (e: IOException) {
            // An IOException while opening gives null, the same as a missing directory.
            return null
        }
    }
    fun getCachedPath(key: String): String? {
        return openCache()?.get(key)?.absolutePath
    }
    @Throws(IOException::class)
    fun store(key: String, inputStream: InputStream): String? {
        val cache = openCache() ?: return null
        cache.save(key, inputStream, null)
        val path = cache.get(key).absolutePath
        cache.close()
        return path
    }
    companion object {
        /**
         * 50 * 1024 * 1024 = 52,428,800 bytes.
         */
        private const val BYTES_50_MB = 50 * 1024 * 1024
    }
}
