/*
 * Exposes a format's serializers cache as an extension property.
 */
package app.json

import json.SerializersCache

val JsonFormat.serializersCache: SerializersCache get() = cache
