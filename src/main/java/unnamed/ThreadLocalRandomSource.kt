/*
 * Gives each thread its own java.util.Random, created when that thread first reads random.
 */
package unnamed

import java.util.Random

internal class ThreadLocalRandomSource : AbstractRandom() {

    private val storage =
        RandomStorage()

    override val random: Random
        get() = storage.get()

    internal class RandomStorage : ThreadLocal<Random>() {
        override fun initialValue(): Random {
            return Random()
        }
    }
}
