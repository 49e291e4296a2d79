/*
 * Stateless text helpers. They cover date conversion in the system time zone, a reversible byte
 * shift encoded with ByteCodec, duration formatting, a serif span, query parsing and URL checks.
 */
package app.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.TypefaceSpan
import app.codec.ByteCodec
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date

object TextUtil {

    @JvmStatic
    fun formatDate(date: Date?): String {
        if (date == null) return ""
        // formatDate and parseDate both use the system zone with ISO_LOCAL_DATE_TIME, so a value
        // round-trips on one device. A null date gives an empty string, and any parse failure
        // gives null.
        val localDateTime = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
        return DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(localDateTime)
    }

    @JvmStatic
    fun parseDate(s: String): Date? {
        try {
            val temporalAccessor = DateTimeFormatter.ISO_LOCAL_DATE_TIME.parse(s)
            val localDateTime = LocalDateTime.from(temporalAccessor)
            return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant())
        } catch (e: Exception) {
            return null
        }
    }

    // Reverses encodeShifted: byte i was shifted up by (size - i).
    @JvmStatic
    fun decodeShifted(input: String?): String {
        if (input.isNullOrEmpty()) return ""
        val bytes = ByteCodec.decode(input)
        val output = ByteArray(bytes.size)
        for (i in bytes.indices) {
            // Example with size 3 and i 0: a stored byte of 68 gives 68+256+0-3 = 321, and 321 %
            // 256 = 65. toByte keeps the low eight bits.
            val b = ((bytes[i] + 256 + i - bytes.size) % 256).toByte()
            output[i] = b
        }
        return String(output, Charsets.UTF_8)
    }

    // Shifts byte i up by (size - i) before encoding.
    @JvmStatic
    fun encodeShifted(input: String?): String {
        if (input.isNullOrEmpty()) return ""
        val inputBytes = input.toByteArray(Charsets.UTF_8)
        val size = inputBytes.size
        val outputBytes = ByteArray(size)
        for (i in inputBytes.indices) {
            // At i 0 of a 3-byte input, byte 65 becomes 65+3-0 = 68. The shift depends on the
            // length, so decoding needs the same byte count.
            val bval = ((inputBytes[i] + size - i) % 256).toByte()
            outputBytes[i] = bval
        }
        return ByteCodec.encode(outputBytes)
    }

    @JvmStatic
    fun formatDuration(seconds: Long): String {
        // For example, 125 gives 2:05. Hours are not split out, so 3700 gives 61:40.
        val m = seconds / 60
        val s = seconds % 60
        return String.format("%d:%02d", m, s)
    }

    @JvmStatic
    fun makeSerifSpan(s: String): SpannableString {
        val spannable = SpannableString(s)
        // The span covers the whole string and is exclusive at both ends, so it does not spread to
        // text inserted at its edges.
        spannable.setSpan(
            TypefaceSpan("serif"),
            0,
            s.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    @JvmStatic
    fun parseQuery(queryString: String): Map<String, String> {
        val result = mutableMapOf<String, String>()
        // Trailing empty pieces are dropped, so an empty query gives an empty map and a=&b maps
        // both keys to "". In a=b=c only b is kept. A later duplicate key replaces an earlier one,
        // and a value that fails to decode leaves its key out.
        val pairs = queryString.split("&").dropLastWhile { it.isEmpty() }.toTypedArray()
        for (pair in pairs) {
            val keyValue = pair.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (keyValue.isEmpty()) {
                continue
            } else if (keyValue.size == 1) {
                result[keyValue[0]] = ""
            } else if (keyValue.size >= 2) {
                try {
                    val value = java.net.URLDecoder.decode(keyValue[1], "UTF-8")
                    result[keyValue[0]] = value
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return result
    }

    @JvmStatic
    fun isBareHost(input: String?): Boolean {
        return input != null && input.trim().isNotEmpty() && !input.contains(
            "://"
        )
    }

    @JvmStatic
    fun isHttpUrl(input: String?): Boolean {
        return input != null && input.trim().isNotEmpty() &&
            (
                input.startsWith("http://") ||
                    input.startsWith("https://")
                )
    }
}
