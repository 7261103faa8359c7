/*
 * Holds a column list: the BaseColumns row ID plus batch_data.
 */
package unnamed

import android.provider.BaseColumns

private val COLUMNS = arrayOf(
    BaseColumns._ID,
    "batch_data"
)
