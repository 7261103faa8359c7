/*
 * Immutable pair of two covariant values, printed as (first, second); serializing it works only
 * when both values are serializable.
 */
package unnamed

import java.io.Serializable

data class Pair2<out A, out B>(val first: A, val second: B) : Serializable {

    override fun toString(): String = "($first, $second)"
}
