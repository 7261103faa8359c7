/*
 * Exposes DefaultDelayScheduler as the DelayScheduler value named defaultSpec.
 */
@file:Suppress("EXPOSED_PROPERTY_TYPE")

package unnamed

object DefaultSpec {
    val defaultSpec: DelayScheduler = DefaultDelayScheduler
}
