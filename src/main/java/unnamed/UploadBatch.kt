package unnamed

/**
 * Immutable holder; requestTime stays a string and is never parsed here.
 */
class UploadBatch(
    val batchId: String,

    val requestTime: String,

    val devicePreferences: FeatureFlag,

    val integrations: List<Integration>
)
