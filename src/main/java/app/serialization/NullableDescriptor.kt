/*
 * Wraps another descriptor so that the same structure is reported as nullable, with "?" added to
 * its serial name. Every element query, the kind, isInline and the annotations go straight to the
 * wrapped descriptor.
 */
package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind

class NullableDescriptor(val original: SerialDescriptor) : SerialDescriptor, ElementNamesHolder {
    override val isNullable: Boolean = true
    override val serialName: String = original.serialName + "?"
    /**
     * Computed once, when the wrapper is built, from the original descriptor.
     */
    override val elementNames: Set<String> = SerialNames.elementNamesOf(original)

    override val kind: SerialKind
        get() = original.kind

    override val elementsCount: Int
        get() = original.elementsCount
    override fun getElementName(index: Int): String = original.getElementName(index)
    override fun getElementIndex(name: String): Int = original.getElementIndex(name)
    override fun getElementDescriptor(index: Int): SerialDescriptor = original.getElementDescriptor(index)
    override fun getElementAnnotations(index: Int): List<Annotation> = original.getElementAnnotations(index)
    override fun isElementOptional(index: Int): Boolean = original.isElementOptional(index)
    override val isInline: Boolean
        get() = original.isInline
    override val annotations: List<Annotation>
        get() = original.annotations

    /**
     * Two wrappers are equal exactly when their originals are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NullableDescriptor) return false
        if (original != other.original) return false
        return true
    }

    override fun hashCode(): Int {
        // Multiplying by 31 makes the hash differ from the original's in general, while staying
        // consistent with equals.
        return original.hashCode() * 31
    }

    override fun toString() = "$original?"
}
