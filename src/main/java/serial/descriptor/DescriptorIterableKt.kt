package serial.descriptor

val SerialDescriptor.elementDescriptorsIterable: Iterable<SerialDescriptor>
    get() = object : Iterable<SerialDescriptor> {
        override fun iterator(): Iterator<SerialDescriptor> {
            return ElementIterator(this@elementDescriptorsIterable)
        }
    }
