package app.di

import android.content.Context
import app.images.DiskCache

object AppLaunchGate {
    /** The cache of preloaded pages and audio. */
    @JvmStatic
    fun diskCache(context: Context): DiskCache = DiskCache(context.applicationContext, "preload")
}
