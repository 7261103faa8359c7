/*
 * Exposes the shared array of _ID, gtime and details column names.
 */
package unnamed

import android.provider.BaseColumns

val columns: Array<String>
    get() = COLUMNS

private val COLUMNS: Array<String> =
        arrayOf(
                BaseColumns._ID,
                "gtime",
                "details"
        )
