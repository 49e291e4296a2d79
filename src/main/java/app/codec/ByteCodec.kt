package app.codec

import java.util.Base64

/**
 * Text form of stored binary values (standard Base64 with padding), as TextUtil's shifted URL
 * fields are kept in the store.
 */
object ByteCodec {
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    @JvmStatic
    fun decode(text: String): ByteArray = Base64.getDecoder().decode(text)
}
