/*
 * Describes a primitive serial type by name and kind only.
 */
package app.serialization

import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * A primitive has zero elements, so every element accessor throws IllegalStateException through
 * failNoElements instead of returning a value.
 */
class PrimitiveDescriptor(override val serialName: String, override val kind: PrimitiveKind) : SerialDescriptor {

    /**
     * isNullable, annotations and isInline all use the SerialDescriptor interface defaults.
     */
    override val isNullable get() = super.isNullable

    override fun getElementIndex(name: String): Int = failNoElements()
    override val elementsCount: Int
        get() = 0
    override fun getElementName(index: Int): String = failNoElements()

    /**
     * Uses the same two fields as equals, so equal descriptors always hash alike.
     */
    override fun hashCode(): Int = serialName.hashCode() + kind.hashCode() * 31
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        val that: PrimitiveDescriptor = (other as? PrimitiveDescriptor) ?: return false
        return serialName == that.serialName && kind == that.kind
    }

    override fun toString(): String {
        return "PrimitiveDescriptor($serialName)"
    }

    override fun getElementAnnotations(index: Int): List<Annotation> = failNoElements()
    override fun getElementDescriptor(index: Int): SerialDescriptor = failNoElements()
    override val annotations: List<Annotation> get() = super.annotations

    override fun isElementOptional(index: Int): Boolean = failNoElements()

    override val isInline: Boolean
        get() = super.isInline

    /**
     * Returning Nothing lets each accessor use this call as its body whatever its declared type.
     */
    private fun failNoElements(): Nothing {
        throw IllegalStateException("Primitive descriptor does not have elements")
    }
}
