/*
 * Holds two class sets, both empty, exposed as static getters.
 */
package unnamed

internal object ClassSetHolder {
  @JvmStatic
  val excludedClasses: Set<Class<*>> = emptySet()

  @JvmStatic
  val allowedClasses: Set<Class<*>> = emptySet()
}
