package unnamed

/** Tells whether the device is online; the repositories make no request while it is not. */
interface NetworkStateManager {
    fun isOnline(): Boolean

    fun isConnected(): Boolean = isOnline()
}

/** The same network state under the name some modules bind it as. */
typealias ContactUsLocalStore = NetworkStateManager
