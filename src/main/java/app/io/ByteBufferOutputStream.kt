package app.io

import java.io.ByteArrayOutputStream

/**
 * An in-memory output stream whose written bytes are read back with [toBytes].
 */
class ByteBufferOutputStream : ByteArrayOutputStream() {
    fun toBytes(): ByteArray = toByteArray()
}
