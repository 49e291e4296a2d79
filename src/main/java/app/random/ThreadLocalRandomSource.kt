/*
 * Each read of random asks randomHolder again; no Random is kept in a field here.
 */
package app.random

import java.util.Random

class ThreadLocalRandomSource : AbstractRandomSource() {

    private val randomHolder = RandomHolder()

    override val random: Random get() {
        return randomHolder.get()
    }
}
