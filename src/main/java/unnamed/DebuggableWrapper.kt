/*
 * Connectivity status that always reports disconnected; its text form is the formatted node list
 * only while DebugFlags.debug is set.
 */
package unnamed

class DebuggableWrapper(override val networkInfo: ActiveNodeList) : ConnectivityStatus {

    override val isConnected: Boolean
        get() = false

    override fun toString(): String {
        return if (DebugFlags.debug) {
            networkInfo.formatList("New")
        } else {
            super.toString()
        }
    }
}
