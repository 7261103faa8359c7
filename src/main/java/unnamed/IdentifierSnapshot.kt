/*
 * Immutable pairing of a millisecond timestamp with a set of source identifiers.
 */
package unnamed

class IdentifierSnapshot(
    val timestampMillis: Long,
    val sourceIdentifiers: Set<String>
)
