/*
 * Holds an instance id with its active flag; isActive returns active.
 */
package unnamed

class InstanceInfo(val instanceId: String,
                   val active: Boolean) {
    val isActive: Boolean get() = active

}
