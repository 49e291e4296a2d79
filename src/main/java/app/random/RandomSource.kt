/*
 * The companion object Default is itself a RandomSource, and it sends nextInt to one shared
 * ThreadLocalRandomSource.
 */
package app.random

import java.io.Serializable

abstract class RandomSource {

    abstract fun nextInt(bound: Int): Int

    companion object Default : RandomSource(), Serializable {

        private val defaultRandom: RandomSource = ThreadLocalRandomSource()

        override fun nextInt(bound: Int): Int = defaultRandom.nextInt(bound)
    }
}
