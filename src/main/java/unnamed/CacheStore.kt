package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Key-value store on SharedPreferences. A value is kept as its class name and its JSON, so objects (e.g. the user's
 * profile) come back as the class they were put in as. [init] must run first (PluginManager.install, from MyApp).
 */
object CacheStore {
    private const val PREFS_NAME = "cache_store"
    private const val SEPARATOR = "##"
    private val gson = Gson()
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private fun store(): SharedPreferences =
        prefs ?: throw IllegalStateException("CacheStore is not initialised: call CacheStore.init(context) first")

    fun <T> put(key: String, value: T?) {
        val editor = store().edit()
        if (value == null) {
            editor.remove(key)
        } else {
            editor.putString(key, value!!::class.java.name + SEPARATOR + gson.toJson(value))
        }
        editor.apply()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, defaultValue: T): T {
        val stored = store().getString(key, null) ?: return defaultValue
        val at = stored.indexOf(SEPARATOR)
        if (at < 0) return defaultValue
        return try {
            gson.fromJson(stored.substring(at + SEPARATOR.length), Class.forName(stored.substring(0, at))) as T
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun listen(listener: SharedPreferences.OnSharedPreferenceChangeListener) = store().registerOnSharedPreferenceChangeListener(listener)

    fun contains(key: String): Boolean = store().contains(key)

    fun clear() {
        store().edit().clear().apply()
    }
}
