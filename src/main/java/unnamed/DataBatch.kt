/*
 * Bundles a list of DataPoint values with a BatchMeta and SdkIdentifiers in read-only properties.
 */
package unnamed

class DataBatch(
        val dataPoints: List<DataPoint>,
        val batchMeta: BatchMeta,
        val sdkIdentifiers: SdkIdentifiers
)
