package serial.descriptor

import app.contextual.ContextualBase
import reflect.ClassId
import app.serialization.NullableDescriptor

fun SerialDescriptor.classIdOf(): ClassId? {
    return (this as? NullableDescriptor)?.original?.classIdOf()
}

fun ContextualBase.serializerDescriptorFor(descriptor: SerialDescriptor): SerialDescriptor? {
    val classId = descriptor.classIdOf() ?: return null
    return getContextual(classId)?.descriptor
}
