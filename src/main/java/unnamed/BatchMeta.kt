/*
 * Holds a batch's id, request time, device preferences and integrations.
 */
package unnamed

class BatchMeta(
    val batchId: String,

    val requestTime: String,

    val devicePreferences: FeatureFlag,

    val integrations: List<Integration>
)
