/*
 * Holds a single switch, always false, which isEnabled reports to callers.
 */
package unnamed

object FeatureFlags2 {

    val SW_CODE_RECONSTRUCTION = false

    init {
        // allocated but never read
        Array(4) { ThreadLocal<Any?>() }
    }

    fun isEnabled(): Boolean {
        return SW_CODE_RECONSTRUCTION
    }

}
