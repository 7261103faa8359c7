/*
 * Exposes one shared array of four column names, starting with _id.
 */
package unnamed

object RequestColumns {
    val columns: Array<String> = arrayOf("_id", "timestamp", "request_id", "payload")
}
