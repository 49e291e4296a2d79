/*
 * Turns a click event's action name and JSON element description into a typed tap value. parse
 * accepts only the "click" action, reads the element's "tag" field and hands the object to one
 * per-tag parser. Each parser falls back to UnknownTap carrying the element when its required
 * field is blank or missing. Non-click actions, empty input and malformed JSON all yield
 * UnknownTap(null).
 */
package app.media

import org.json.JSONException
import org.json.JSONObject

sealed class ElementTap {
    data class ImageTap(val src: String, val caption: String) : ElementTap() {
        override fun toString(): kotlin.String {
            return "ImageTap(src=$src, caption=$caption)"
        }
    }

    data class LinkTap(val href: String) : ElementTap() {
        override fun toString(): kotlin.String {
            return "LinkTap(href=$href)"
        }
    }

    data class RelatedItemTap(val src: String) : ElementTap() {
        override fun toString(): kotlin.String {
            return "RelatedItemTap(src=$src)"
        }
    }

    data class SlideshowTap(
        val imgSrcs: List<String>,
        val captions: List<String>
    ) : ElementTap() {

        override fun toString(): kotlin.String {
            return "SlideshowTap(imgSrcs=$imgSrcs, captions=$captions)"
        }
    }

    /**
     * Holds null when nothing could be parsed, and the parsed element when its tag or fields were
     * not recognised.
     */
    data class UnknownTap(val element: JSONObject?) : ElementTap() {
        override fun toString(): kotlin.String {
            return "Tap(element=$element)"
        }
    }

    companion object {
        fun parse(action: String?, elementJson: String?): ElementTap {
            if ("click" != action) {
                return UnknownTap(null)
            }

            try {
                val element = if (elementJson.isNullOrEmpty()) {
                    null
                } else {
                    JSONObject(elementJson)
                }

                // A null or empty elementJson reaches here as null and never goes to the JSON
                // parser.
                element ?: return UnknownTap(null)

                // optString returns an empty string for a missing tag, so such elements take the
                // else branch.
                return when (element.optString("tag")) {
                    "IMG" -> parseImageTap(element)
                    "SLIDESHOW" -> parseSlideshowTap(element)
                    "A" -> parseLinkTap(element)
                    "RELATED" -> parseRelatedTap(element)
                    else -> UnknownTap(element)
                }
            } catch (e: JSONException) {
                // Parse errors are printed and then fall through to UnknownTap(null) below.
                e.printStackTrace()
            }

            return UnknownTap(null)
        }

        fun parseImageTap(element: JSONObject): ElementTap {
            val src = element.optString("src").trim()

            if (src.isEmpty()) {
                return UnknownTap(element)
            }

            val caption = element.optString("caption")
            // Drop the "app-" prefix from in-app image sources
            val imageUrl = if (src.startsWith("app-")) {
                // For example "app-photo.jpg" becomes "photo.jpg"; the four characters removed are
                // the prefix length.
                src.substring(4)
            } else {
                src
            }

            return ImageTap(imageUrl, caption)
        }

        fun parseLinkTap(element: JSONObject): ElementTap {
            // Trimming makes a whitespace-only href count as empty.
            val href = element.optString("href").trim()

            if (href.isEmpty()) {
                return UnknownTap(element)
            }

            return LinkTap(href)
        }

        fun parseRelatedTap(element: JSONObject): ElementTap {
            val src = element.optString("src").trim()

            if (src.isEmpty()) {
                return UnknownTap(element)
            }

            return RelatedItemTap(src)
        }

        fun parseSlideshowTap(element: JSONObject): ElementTap {
            val images = element.optJSONArray("images")
            val captions = element.optJSONArray("captions")

            if (images == null || captions == null) {
                return UnknownTap(element)
            }

            val imageSrcs = ArrayList<String>()
            val imageCaptions = ArrayList<String>()
            // Captions are read by the image's index, so a captions array shorter than images
            // gives empty captions for the extra images.
            val imageCount = images.length()

            for (i in 0..<imageCount) {
                var imgSrc = images.optString(i)

                // An empty source skips its caption too, which keeps both lists aligned. For
                // example, images ["a","","c"] with captions ["x","y","z"] give sources [a,c] and
                // captions [x,z].
                if (imgSrc.isNullOrEmpty()) {
                    continue
                }

                if (imgSrc.startsWith("app-")) {
                    imgSrc = imgSrc.substring(4)
                }

                imageSrcs.add(imgSrc)
                imageCaptions.add(captions.optString(i))
            }

            // Can return empty lists when every image source is empty.
            return SlideshowTap(imageSrcs, imageCaptions)
        }
    }
}
