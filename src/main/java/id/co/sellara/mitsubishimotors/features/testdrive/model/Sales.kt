/*
 * Pairs an integer id with a name for one sales entry.
 */
package id.co.sellara.mitsubishimotors.features.testdrive.model

data class Sales(
    val id: Int,
    val name: String
)
