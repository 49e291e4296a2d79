package app.media

import android.content.Context

/**
 * An item whose HTML page the reader shows.
 */
interface ReaderItem {
    /** Path of the downloaded page. */
    fun getHtmlPath(context: Context): String

    /** The page fetched last, kept while the item lives. */
    var htmlContent: String?

    /** Address the page is loaded from and relative links resolve against. */
    val baseUrl: String?
}
