/*
 * Reads and writes fields by name through reflection. Only fields declared on the instance's own
 * runtime class are searched, not inherited ones. Errors are printed and swallowed, so null from
 * getField can mean either failure or a null value.
 */
package app.util

object ReflectUtil {

    @JvmStatic
    fun getField(instance: Any, name: String): Any? {
        try {
            val field = instance.javaClass.getDeclaredField(name)
            field.isAccessible = true
            return field.get(instance)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    @JvmStatic
    fun setField(instance: Any, name: String, value: Any) {
        try {
            val field = instance.javaClass.getDeclaredField(name)
            field.isAccessible = true
            field.set(instance, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
