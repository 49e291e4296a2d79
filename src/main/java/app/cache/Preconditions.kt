/*
 * Each function throws the named exception with the given message. The Nothing return type lets
 * callers use them as expressions, for example after an elvis operator.
 */
package app.cache

object Preconditions {

    @JvmStatic
    fun failArgument(message: String): Nothing = throw IllegalArgumentException(message)
    @JvmStatic
    fun failState(message: String): Nothing = throw IllegalStateException(message)
    @JvmStatic
    fun failIndex(message: String): Nothing = throw IndexOutOfBoundsException(message)
    @JvmStatic
    fun failNoSuchElement(message: String): Nothing = throw NoSuchElementException(message)

}
