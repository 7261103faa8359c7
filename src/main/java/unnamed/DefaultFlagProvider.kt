@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package unnamed

import kotlinx.coroutines.internal.LockFreeTaskQueue

/**
 * Adds nothing beyond the LockFreeTaskQueue constructed with false.
 */
class DefaultFlagProvider : LockFreeTaskQueue<TimedTask>(false)
