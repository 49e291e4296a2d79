/*
 * Walks a descriptor's element descriptors in index order, from 0 up to elementsCount - 1, by
 * counting down a remaining counter.
 */
package serial.descriptor

import kotlinx.serialization.descriptors.SerialDescriptor

class ElementIterator(
    private val descriptor: SerialDescriptor
) : Iterator<SerialDescriptor> {

    private var remaining = descriptor.elementsCount

    override fun hasNext(): Boolean {
        return remaining > 0
    }

    override fun next(): SerialDescriptor {
        // The post-decrement uses the old count. With 3 elements, remaining goes 3, 2, 1 and gives
        // indices 0, 1, 2.
        val index = descriptor.elementsCount - remaining--
        return descriptor.getElementDescriptor(index)
    }
}
