/*
 * Five singleton value kinds, each printing and hashing by its simple class name through
 * NamedDescriptorBase.
 */
package serial.descriptor

sealed class ValueKind : NamedDescriptorBase() {
    object FirstKind : ValueKind()
    object SecondKind : ValueKind()
    object ThirdKind : ValueKind()
    object FourthKind : ValueKind()
    object FifthKind : ValueKind()
}
