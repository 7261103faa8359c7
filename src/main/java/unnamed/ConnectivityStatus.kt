package unnamed

interface ConnectivityStatus {

    fun isConnected(): Boolean

    /**
     * Nullable, so callers must handle a missing network description.
     */
    fun getNetworkInfo(): ActiveNodeList?
}
