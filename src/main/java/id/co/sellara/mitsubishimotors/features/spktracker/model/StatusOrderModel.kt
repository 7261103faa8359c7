/*
 * Plain holder for one order-status row, not Parcelable like its neighbours.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

data class StatusOrderModel(
    val status: Boolean,
    val title: String,
    val description: String,
    val date: String,
    val time: String
)
