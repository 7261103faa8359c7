/*
 * Immutable record holding an id, a string key and value, and a timestamp.
 */
package unnamed

class KeyValueEntry(
    val id: Long,
    val key: String,
    val value: String,
    val timestamp: Long
    )
