/*
 * Turns org.json trees into Kotlin maps and lists, recursing through nested objects and arrays so
 * no JSONObject or JSONArray remains in the result. parseJsonObject returns null on any parse
 * failure.
 */
package app.util

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {

  @JvmStatic
  fun parseJsonObject(string: String): Map<String, Any?>? {
    return try {
      toMap(JSONObject(string))
    } catch (e: Exception) {
      null
    }
  }

  @JvmStatic
  fun toMap(jsonObject: JSONObject): Map<String, Any?> {
    // LinkedHashMap keeps entries in the order the JSONObject key iterator yields them.
    val map: MutableMap<String, Any?> = LinkedHashMap<String, Any?>()

    if (jsonObject == JSONObject.NULL) {
      return map
    }

    val keysItr: Iterator<String> = jsonObject.keys()

    while (keysItr.hasNext()) {
      val key = keysItr.next()
      // Leaf values pass through unchanged, including the JSONObject.NULL sentinel, which is not
      // turned into Kotlin null.
      var value = jsonObject.get(key)

      if (value is JSONArray) {
        value = toList(value)
      } else if (value is JSONObject) {
        value = toMap(value)
      }

      map.put(key, value)
    }

    return map
  }

  @JvmStatic
  fun toList(array: JSONArray): List<Any> {
    val list: MutableList<Any> = ArrayList<Any>()

    val len = array.length()

    for (i in 0 until len) {
      var value = array.get(i)

      if (value is JSONArray) {
        value = toList(value)
      } else if (value is JSONObject) {
        value = toMap(value)
      }

      list.add(value)
    }

    return list
  }
}
