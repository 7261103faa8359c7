package id.co.sellara.mitsubishimotors.features.getvehicle.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

/**
 * A vehicle's PDI or PKT document (warranty/pdi-file, warranty/pkt-file): the VIN, the file's URL and its name.
 */
class VehiclePdiPktModel : BaseDataModel<VehiclePdiPktModel.Data>() {

    data class Data(
        val vin: String? = null,
        val file: String? = null,
        val filename: String? = null
    )
}
