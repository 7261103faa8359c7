package id.co.sellara.mitsubishimotors.features.spktracker.model

/**
 * Holds offset and limit for paging, alongside c; all three are required.
 */
data class SPKHistoryModel (
    val offset: Int,
    val limit: Int,
    val c: String
)
