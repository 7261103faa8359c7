/*
 * A coroutine context element keyed by its own companion object, Key.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class TypedKeyHolder : AbstractContextElement(Key) {

    companion object Key : CoroutineContext.Key<TypedKeyHolder>
}
