package unnamed

class DebuggableWrapper(override val list: ActiveNodeList) : ConnectivityStatus {

    /**
     * Always reports inactive.
     */
    override val isActive: Boolean
        get() = false

    override fun toString(): String {
        // Detailed list text appears only while debugging.
        return if (DebugFlags.debug) {
            list.formatList("New")
        } else {
            super.toString()
        }
    }
}
