/*
 * Random source that gets the calling thread's ThreadLocalRandom on every call. nextInt throws
 * unless from is less than until.
 */
package unnamed

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

public class ThreadLocalRandomProvider : AbstractRandom() {

    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current() .nextInt(from, until)

    override val random: Random get() = ThreadLocalRandom.current()

}
