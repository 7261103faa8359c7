/*
 * A classifier that also provides annotations and tests whether a value is accepted.
 */
package unnamed

import kotlin.reflect.KClassifier

interface KeyedLookup<T : Any> : KClassifier, AnnotationProvider {
	override fun hashCode(): Int
	fun accepts(instance: Any?): Boolean
}
