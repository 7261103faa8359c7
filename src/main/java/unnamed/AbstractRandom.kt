/*
 * Adapts a java.util.Random from subclasses to Kotlin's Random, taking nextBits from nextInt's
 * upper bits.
 */
package unnamed

import java.util.Random

abstract class AbstractRandom : kotlin.random.Random() {
    abstract val random: Random
    override fun nextBits(bitCount: Int): Int {
        return RandomUtils.takeUpperBits(random.nextInt(), bitCount)
    }

    override fun nextInt(): Int {
        return random.nextInt()
    }
}
