/*
 * Converts bitmaps: one method encodes PNG into an in-memory stream, the other crops a centered
 * square sized to the shorter side.
 */
package app.util

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import app.io.ByteBufferOutputStream
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlin.math.min

object BitmapUtils {
  @JvmStatic
  fun toPngStream(bitmap: Bitmap): InputStream {
    val buffer = ByteBufferOutputStream()

    bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, buffer)

    return ByteArrayInputStream(buffer.toBytes());
  }

  /**
   * Square crop of a bitmap from the center
   */
  @JvmStatic
  fun centerCropSquare(bitmap: Bitmap): Bitmap {
    val dimension = min(bitmap.width, bitmap.height)
    // For an 800x600 bitmap, this gives a 600x600 crop around the center.
    return ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension)
  }
}
