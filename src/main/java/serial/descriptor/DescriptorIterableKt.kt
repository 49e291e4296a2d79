package serial.descriptor

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Exposes a descriptor's element descriptors as an Iterable; each iterator() call creates a fresh
 * ElementIterator, so the elements can be walked more than once.
 */
val SerialDescriptor.elementDescriptorsIterable: Iterable<SerialDescriptor>
    get() = object : Iterable<SerialDescriptor> {
        override fun iterator(): Iterator<SerialDescriptor> {
            return ElementIterator(this@elementDescriptorsIterable)
        }
    }
