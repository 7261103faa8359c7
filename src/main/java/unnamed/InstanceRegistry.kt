/*
 * Wraps a ModuleHost alongside a concurrent map keyed and valued by Any.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

class InstanceRegistry(private val _koin: ModuleHost) {
    private val _instances = ConcurrentHashMap<Any, Any>()

}
