package app.random

import java.util.Random

/**
 * Holds one java.util.Random per thread, made on the thread's first get().
 */
class RandomHolder : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
