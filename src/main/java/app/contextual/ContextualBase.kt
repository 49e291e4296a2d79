/*
 * Declares an abstract lookup that returns a serializer for a class, given serializers for its
 * type arguments.
 */
package app.contextual

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

abstract class ContextualBase {
  abstract fun getContextual(contextualType: KClass<*>, typeArgumentsSerializers: List<KSerializer<*>> = emptyList()): KSerializer<*>
}
