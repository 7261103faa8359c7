/*
 * Reports whether a connection exists, with optional network info.
 */
package unnamed

interface ConnectivityStatus {

    val isConnected: Boolean

    val networkInfo: ActiveNodeList?
}
