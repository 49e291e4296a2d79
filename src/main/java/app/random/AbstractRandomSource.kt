package app.random

import java.util.Random

/**
 * A RandomSource that draws its numbers from the java.util.Random the subclass supplies.
 */
abstract class AbstractRandomSource : RandomSource() {

    abstract val random: Random

    override fun nextInt(bound: Int): Int = random.nextInt(bound)
}
