/*
 * Holds one trade-in vehicle's brand, model, variant, year, mileage, transmission, colour and
 * location, with ids where they exist, and writes them into a tracker list for a log event.
 * Invoking the object only delegates to addVehicleLogEvents. Each call appends the same sixteen
 * pairs in a fixed order, starting with the page name and ending with a success flag. The list is
 * changed in place and is not cleared first.
 */
package unnamed

class TradeInVehicleLogEventSetter(
    private val brand: String,
    private val brandId: String,
    private val model: String,
    private val modelId: String,
    private val variant: String,
    private val variantId: String,
    private val year: Int,
    private val mileage: Int,
    private val transmission: String,
    private val color: String,
    private val province: String,
    private val provinceId: String,
    private val city: String,
    private val cityId: String,
) : (MutableList<Pair<String, Any>>) -> Unit {

    override fun invoke(
        trackerList: MutableList<Pair<String, Any>>
    ) {
        addVehicleLogEvents(trackerList)
    }

    fun addVehicleLogEvents(
        trackerList: MutableList<Pair<String, Any>>
    ) {
        with(trackerList) {
            add("current_page" to "Credit Simulation (Trade In)")
            add("brand" to brand)
            add("brand_id" to brandId)
            add("model" to model)
            add("model_id" to modelId)
            add("variant" to variant)
            add("variant_id" to variantId)
            // Year and mileage go in as Int values and success_status as a Boolean, which the
            // Any-typed pair values allow.
            add("tahun pembuatan" to year)
            add("jarak_tempuh" to mileage)
            add("transmisi" to transmission)
            add("warna_kendaraan" to color)
            add("provinsi" to province)
            add("provinsi_id" to provinceId)
            add("kota" to city)
            add("kota_id" to cityId)
            // This flag is always true; this class never writes a failure value.
            add("success_status" to true)
        }
    }
}
