/*
 * Finds the class a serial descriptor was captured for and looks up the contextual serializer
 * registered for it, first unwrapping NullableDescriptor layers recursively.
 */
package serial.descriptor

import app.contextual.ContextualBase
import app.serialization.NullableDescriptor
import kotlin.reflect.KClass
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.capturedKClass

@OptIn(ExperimentalSerializationApi::class)
fun SerialDescriptor.classIdOf(): KClass<*>? {
    // If a NullableDescriptor's original yields no class, this descriptor's own capturedKClass is
    // used.
    return (this as? NullableDescriptor)?.original?.classIdOf() ?: capturedKClass
}

fun ContextualBase.serializerDescriptorFor(descriptor: SerialDescriptor): SerialDescriptor? {
    // Without a class, the result is null and getContextual is never called.
    val classId = descriptor.classIdOf() ?: return null
    return getContextual(classId).descriptor
}
