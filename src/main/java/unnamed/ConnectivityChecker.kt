/*
 * Reports whether the device has an active network that is connected or connecting, using a
 * ConnectivityManager obtained once at construction.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager

class ConnectivityChecker(context: Context) : NetworkStateManager {

    private val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun isOnline(): Boolean {
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }
}
