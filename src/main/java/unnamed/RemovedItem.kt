/*
 * Wraps a BaseJob and prints it as Removed[job]; suppressions allow internal references.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")
package unnamed

class RemovedItem(@JvmField val value: BaseJob) {
    override fun toString(): String {
        return "Removed[$value]"
    }
}
