/*
 * Holds getSparePart's seven query values; defaults request twenty parts from offset zero.
 */
package id.co.sellara.mitsubishimotors.features.sparepart.model

data class SparePartFilter(
    val limit: Int = 20,
    val offset: Int = 0,
    val type: String = "",
    val filterType:String = "",
    val q: String= "",
    val recom: String ="",
    val sortType: String =""
)
