package id.co.sellara.mitsubishimotors.features.spktracker.model

/**
 * Pairs an SPK number with c; both fields are non-null.
 */
data class SPKNumberModel(
    val spk_number: String,
    val c: String
)
