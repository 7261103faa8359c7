/*
 * Contract for any type that exposes a read-only result of type ModuleHost.
 */
package unnamed

interface ResultProvider {
    val result: ModuleHost
}
