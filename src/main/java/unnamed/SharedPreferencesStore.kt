/*
 * Wraps a SharedPreferences that may be null behind SharedPreferencesWrapper. When prefs is null,
 * every write and removal does nothing, and the reads return their default, except getString. Each
 * write opens its own editor and finishes with apply, which updates memory at once and writes to
 * disk in the background.
 */
package unnamed

import android.content.SharedPreferences

class SharedPreferencesStore(private val prefs: SharedPreferences?) : SharedPreferencesWrapper {

    override fun remove(key: String) {
        prefs?.edit()?.remove(key)?.apply()
    }

    override fun getBoolean(key: String, defaultValue: Boolean) = prefs?.getBoolean(key, defaultValue) ?: defaultValue

    override fun getInt(key: String, defaultValue: Int) = prefs?.getInt(key, defaultValue) ?: defaultValue

    override fun getLong(key: String, defaultValue: Long) = prefs?.getLong(key, defaultValue) ?: defaultValue

    /**
     * Unlike the other getters, this returns null, not defaultValue, when prefs is null.
     */
    override fun getString(key: String, defaultValue: String?) = prefs?.getString(key, defaultValue)

    /**
     * The elvis operator also falls back to defaultValue if the underlying call returns null.
     */
    override fun getStringSet(key: String, defaultValue: Set<String>) = prefs?.getStringSet(key, defaultValue)
            ?: defaultValue

    override fun putBoolean(key: String, value: Boolean) {
        prefs?.edit()?.putBoolean(key, value)?.apply()
    }

    override fun putInt(key: String, value: Int) {
        prefs?.edit()?.putInt(key, value)?.apply()
    }

    override fun putLong(key: String, value: Long) {
        prefs?.edit()?.putLong(key, value)?.apply()
    }

    override fun putString(key: String, value: String) {
        prefs?.edit()?.putString(key, value)?.apply()
    }

    override fun putStringSet(key: String, stringSet: Set<String>) {
        prefs?.edit()?.putStringSet(key, stringSet)?.apply()
    }

}
