// Stand-ins for the MoEngage SDK's storage access that the SDK mirror copies in unnamed build on: the preference
// interface SharedPreferencesStore (mirror file) implements, the provider of the SDK's preference file, and the
// parameters of a database query.
package unnamed

import android.content.Context

interface SharedPreferencesWrapper {
    fun remove(key: String)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getInt(key: String, defaultValue: Int): Int
    fun getLong(key: String, defaultValue: Long): Long
    fun getString(key: String, defaultValue: String?): String?
    fun getStringSet(key: String, defaultValue: Set<String>): Set<String>?
    fun putBoolean(key: String, value: Boolean)
    fun putInt(key: String, value: Int)
    fun putLong(key: String, value: Long)
    fun putString(key: String, value: String)
    fun putStringSet(key: String, stringSet: Set<String>)
}

/** The SDK's shared-preference file ("pref_moe"), and one file per SDK instance. */
object StorageProvider {
    fun getPreferences(context: Context): SharedPreferencesWrapper =
        SharedPreferencesStore(context.getSharedPreferences("pref_moe", Context.MODE_PRIVATE))

    fun sharedPrefs(context: Context, sdkInstance: SdkInstance): SharedPreferencesWrapper =
        SharedPreferencesStore(context.getSharedPreferences("pref_moe_" + sdkInstance.instanceMeta.instanceId, Context.MODE_PRIVATE))
}

/** What a query reads: columns, where clause, grouping, order and row limit (-1: none). */
class QueryParams(
    val projection: Array<String>?,
    val whereClause: NamedValues?,
    val groupBy: String? = null,
    val having: String? = null,
    val orderBy: String? = null,
    val limit: Int = -1
)
