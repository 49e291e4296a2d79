/*
 * A sealed base whose objects print and hash by their simple class name, e.g. "FirstNamed".
 */
package serial.descriptor

sealed class NamedDescriptorBase {
    object FirstNamed : NamedDescriptorBase()
    object SecondNamed : NamedDescriptorBase()

    override fun toString(): String = this::class.simpleName!!
    override fun hashCode(): Int = toString().hashCode()
}
