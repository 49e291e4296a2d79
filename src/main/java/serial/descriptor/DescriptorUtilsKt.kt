package serial.descriptor

import app.contextual.ContextualBase
import app.serialization.NullableDescriptor
import kotlin.reflect.KClass
import kotlinx.serialization.descriptors.SerialDescriptor

fun SerialDescriptor.classIdOf(): KClass<*>? {
    return (this as? NullableDescriptor)?.original?.classIdOf()
}

fun ContextualBase.serializerDescriptorFor(descriptor: SerialDescriptor): SerialDescriptor? {
    val classId = descriptor.classIdOf() ?: return null
    return getContextual(classId)?.descriptor
}
