package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor

object SerialNames {
    /**
     * The names of the descriptor's elements; a holder's own set is returned as it is.
     */
    fun elementNamesOf(descriptor: SerialDescriptor): Set<String> {
        if (descriptor is ElementNamesHolder) return descriptor.elementNames
        val names = HashSet<String>(descriptor.elementsCount)
        for (i in 0 until descriptor.elementsCount) names += descriptor.getElementName(i)
        return names
    }
}
