/*
 * Holds the column names for a key, value and timestamp table keyed by the standard row id.
 */
package unnamed

import android.provider.BaseColumns

private val COLUMNS = arrayOf(
    BaseColumns._ID, "key", "value", "timestamp"
)

fun getColumns() = COLUMNS
