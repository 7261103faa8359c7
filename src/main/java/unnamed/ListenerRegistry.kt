/*
 * Holds a process-wide listener set; LinkedHashSet ignores duplicates and keeps registration
 * order.
 */
package unnamed

import java.util.LinkedHashSet

internal object ListenerRegistry {
    val listeners: MutableSet<AppBackgroundListener> = LinkedHashSet()
}
