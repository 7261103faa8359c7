package unnamed

import android.content.Context

/** Sets up the app's local storage (CacheStore) at start: `PluginManager.with(context).install()`. */
class PluginManager private constructor(private val context: Context) {

    fun install() {
        CacheStore.init(context)
    }

    companion object {
        fun with(context: Context): PluginManager = PluginManager(context)
    }
}
