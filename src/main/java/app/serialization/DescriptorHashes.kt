/*
 * Folds a descriptor's serial name, its type parameters, and the names and kinds of its elements
 * into one Int hash.
 */
package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.elementDescriptors

abstract class DescriptorHashes {
    companion object {
        fun hashDescriptor(d: SerialDescriptor, typeParams: Array<SerialDescriptor>): Int {
            var namesHash = 1
            var kindsHash = 1
            // Both loops fold elements in order with factor 31, so swapping two elements changes
            // the hash. With no elements both partial hashes stay 1, and the result is
            // (fieldsHash*31+1)*31+1.
            val fieldsHash = d.serialName.hashCode() * 31 +  typeParams.contentHashCode()

            for (element in d.elementDescriptors) {
                namesHash = namesHash * 31 + element.serialName.hashCode()
            }

            for (element in d.elementDescriptors) {
                kindsHash = kindsHash * 31 + element.kind.hashCode()
            }

            return (fieldsHash * 31 + namesHash) * 31 + kindsHash
        }
    }
}
