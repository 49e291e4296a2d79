/*
 * Turns JSON text into values and values into JSON text. Each call creates its own lexer or writer
 * and releases it in a finally block, so it is released even when decoding or encoding throws.
 */
package app.json

import app.contextual.ContextualBase
import app.contextual.ContextualModules
import json.JsonEncoders
import json.JsonStreams
import json.SerializersCache
import json.StreamingJsonDecoder
import json.StringJsonWriter
import json.WriteMode
import serialization.DeserializationStrategy
import serialization.SerializationStrategy

abstract class JsonFormat private constructor(val config: JsonConfiguration, open val module: ContextualBase) {
    /**
     * Every serializer lookup made through this format instance shares this cache.
     */
    val cache = SerializersCache()

    companion object Default : JsonFormat(JsonConfiguration(), ContextualModules.empty())

    fun <T> decodeFromString(deserializer: DeserializationStrategy<T>, string: String): T {
        val lexer = JsonStreams.createLexer(this, string)
        val input = StreamingJsonDecoder(this, WriteMode.OBJ, lexer, deserializer.descriptor, null)
        try {
            return input.decodeSerializable(deserializer)
        } finally {
            lexer.release()
        }
    }

    fun <T : Any> encodeToString(serializer: SerializationStrategy<T>, value: T?): String {
        StringJsonWriter().run {
            try {
                JsonEncoders.encodeTo(this@JsonFormat, this, serializer, value)
                // The text is read before the finally block releases the writer.
                return toString()
            } finally {
                release()
            }
        }
    }
}
