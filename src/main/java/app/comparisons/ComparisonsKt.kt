package app.comparisons

/**
 * Compares [a] and [b] by the values the [selectors] return, in order, and returns the first
 * non-zero result, or zero when every selector gives equal values.
 */
internal fun <T> compareBy(a: T, b: T, vararg selectors: (T) -> Comparable<*>?): Int {
    // At least one selector is required; an empty call fails with IllegalArgumentException.
    require(selectors.size > 0)
    return compareBySelectors(a, b, selectors)
}

internal fun <T> compareBySelectors(a: T, b: T, selectors: Array<out (T) -> Comparable<*>?>): Int {
    for (selector in selectors) {
        val v1 = selector(a)
        val v2 = selector(b)
        val result = compareNullable(v1, v2)
        if (result != 0) return result
    }
    return 0;
}

/**
 * Compares two nullable values; null is less than any non-null value.
 */
internal fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
    // Identical references, including two nulls, count as equal before the null checks run.
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1
    @Suppress("UNCHECKED_CAST")
    return (a as Comparable<Any>).compareTo(b)
}

/**
 * Returns a comparator that compares objects of type `T` by their [Comparable] implementation.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>
