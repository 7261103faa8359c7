/*
 * Declares a store contract with scalar properties, Long lookups by String or StorageKey, setters,
 * and a key parser that may return null.
 */
package unnamed

import android.os.Bundle
import org.json.JSONException

interface LocalStore {
    val lastIndex: Int

    /**
     * The getter is declared to throw JSONException, so Java callers must catch it.
     */
    @get:Throws(JSONException::class)
    val flag: Boolean
    val total: Int
    val defaultName: String

    fun get(key: String): Long
    fun lookup(key: StorageKey): Long
    fun int(b: Bundle): Int
    fun set(i: Int)
    fun setName(value: String?)
    fun setEnabled(enabled: Boolean)
    fun count(cachedCount: Int)
    fun parseKey(key: String): StorageKey?
    fun contains(key: String): Boolean
}
