package app.comparisons

/**
 * A comparator that imposes the reverse of the natural ordering of its elements.
 */
internal object ReverseOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        // Swapping the arguments sorts larger values first; reversing again yields
        // NaturalOrderComparator.
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrderComparator
    }
}
