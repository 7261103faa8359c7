/*
 * Supplies a debug switch that is a compile-time constant, always false.
 */
package unnamed

object FeatureFlags {
    
    private const val debugEnabled = false

    fun isEnabled(): Boolean {
        return debugEnabled
    }

}
