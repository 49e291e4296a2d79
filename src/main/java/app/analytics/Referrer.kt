package app.analytics

import java.io.Serializable

/**
 * Where an item was opened from ([source], such as "home" or "notification") and, when known, the
 * id of that place.
 */
data class Referrer(val source: String, val value: String?) : Serializable {
    /** The form stored with reads and watches on the server: "source" or "source:value". */
    fun toParseValue(): String = if (value == null) source else "$source:$value"

    companion object {
        private const val serialVersionUID = 1L
    }
}
