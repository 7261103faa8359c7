package unnamed

import kotlin.reflect.KClassifier

/**
 * Extends KClassifier with the type, which may be any class.
 */
interface TypeProvider : KClassifier {
    val type: Class<*>
}
