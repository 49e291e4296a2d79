package app.serialization

/**
 * A descriptor that keeps the set of its element names, so they need not be collected again.
 */
interface ElementNamesHolder {
    val elementNames: Set<String>
}
