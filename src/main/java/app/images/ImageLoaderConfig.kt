/*
 * Builds one shared set of image display options and installs the image loader's global
 * configuration from it; init gives the loader singleton defaults built from the same builder that
 * getOptions returns.
 */
package app.images

import android.content.Context
import android.graphics.Bitmap
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType

/**
 * Shared display options and image loader setup
 */
internal object ImageLoaderConfig {

    /**
     * RGB_565 stores two bytes per pixel and drops alpha.
     */
    private val options = DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)

    /**
     * Returns the shared builder itself, not a copy, so changes to it alter every later build.
     */
    fun getOptions(): DisplayImageOptions.Builder = options

    /**
     * Initializes the image loader with a disk cache and the shared display options
     */
    fun init(context: Context, diskCacheFileNameGenerator: FileNameGenerator) {

        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        val config = ImageLoaderConfiguration.Builder(context)
            .diskCacheSize(50 * 1024 * 1024)
            .defaultDisplayImageOptions(options.build())
            .denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(diskCacheFileNameGenerator)
            .build()

        ImageLoader.getInstance().init(config)
    }
}
