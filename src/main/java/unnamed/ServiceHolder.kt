/*
 * Global mutable slot for a ServiceContract, null until something assigns it.
 */
package unnamed

object ServiceHolder {
    var service: ServiceContract? = null
}
