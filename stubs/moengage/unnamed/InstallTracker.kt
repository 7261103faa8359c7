// Stand-in for the install tracker MyApp runs before configuring MoEngage: records that the install was tracked, sends nothing.
package unnamed

import android.content.Context
import android.util.Log

class InstallTracker private constructor() {
    var tracked = false
        private set

    fun track(context: Context, isInstall: Boolean) {
        tracked = true
        Log.d("InstallTracker", "tracked ${context.packageName} install=$isInstall")
    }

    companion object {
        private val instance = InstallTracker()

        fun getInstance() = instance
    }
}
