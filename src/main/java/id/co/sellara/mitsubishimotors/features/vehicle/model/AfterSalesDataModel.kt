/*
 * Pairs an optional title with an optional list of after-sales entries.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class AfterSalesDataModel(
    val title: String?,
    val benefit: List<AfterSalesModel>?
)
