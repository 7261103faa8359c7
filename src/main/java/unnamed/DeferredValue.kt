/*
 * A Deferred of Unit that declares no member of its own using V.
 */
package unnamed

import kotlinx.coroutines.Deferred

public interface DeferredValue<out V> : Deferred<Unit>
