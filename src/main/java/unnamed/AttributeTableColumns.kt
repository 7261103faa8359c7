/*
 * Holds the attribute table's five column names in a fixed order.
 */
package unnamed

internal object AttributeTableColumns {
    val columns = arrayOf(
        "_id",
        "name",
        "value",
        "last_tracked_time",
        "datatype",
    )
}
