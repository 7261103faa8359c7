@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package unnamed

/**
 * Adds nothing beyond the TaskQueue constructed with false.
 */
class DefaultFlagProvider : TaskQueue<TimedTask>(false)
