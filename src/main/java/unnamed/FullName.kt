/*
 * Returns any KClass's JVM class name and caches it in a concurrent map, so later lookups reuse
 * the stored string; two threads that miss at once just store the same name.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

private val nameCache: MutableMap<KClass<*>, String> = ConcurrentHashMap()

val KClass<*>.fullName: String
    get() {
        val nameFromCache = nameCache[this]
        return nameFromCache ?: saveCache()
    }

private fun KClass<*>.saveCache(): String {
    val fullName = this.java.name
    nameCache[this] = fullName
    return fullName
}
