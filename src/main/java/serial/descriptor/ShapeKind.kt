/*
 * Four singleton shape kinds that take their name-based toString and hashCode from
 * NamedDescriptorBase.
 */
package serial.descriptor

sealed class ShapeKind : NamedDescriptorBase() {
    object CircleKind : ShapeKind()
    object SquareKind : ShapeKind()
    object TriangleKind : ShapeKind()
    object HexKind : ShapeKind()
}
