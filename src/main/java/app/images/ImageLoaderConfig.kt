package app.images

import android.content.Context
import android.graphics.Bitmap

/**
 * Shared display options and image loader setup
 */
internal object ImageLoaderConfig {

    private val options = x5.c_2.b_2()
        .v(true)
        .w(true)
        .t(Bitmap.Config.RGB_565)
        .z(y5.d_2.EXACTLY)

    /**
     * This returns the one shared builder instance, not a copy.
     */
    fun getOptions(): x5.c_2.b_2 = options

    /**
     * Initializes the image loader with a disk cache and the shared display options
     */
    fun init(context: Context, diskCacheFileNameGenerator: u5.a_2) {

        val config = x5.e_2.b_2(context)
            .x(50 * 1024 * 1024)
            .u(options.u())
            .v()
            .w(diskCacheFileNameGenerator)
            .t()

        x5.d_2.g().i(config)
    }
}
