package app.reader

import app.media.ElementTap

/**
 * Told of each element tapped in the reader's page.
 */
interface TapListener {
    fun onTap(tap: ElementTap)
}
