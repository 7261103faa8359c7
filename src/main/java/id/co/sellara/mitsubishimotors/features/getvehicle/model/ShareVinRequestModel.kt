/*
 * Declares the data holders for vehicle VIN share requests. The outer class extends BaseDataModel
 * with a list of Data entries as its type argument. Its nested classes describe a posted request,
 * user types, and a vehicle detail response that links share info through VehicleInformationModel.
 */
package id.co.sellara.mitsubishimotors.features.getvehicle.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

/**
 * Its type argument is a list of Data, so one instance can hold many share requests.
 */
class ShareVinRequestModel : BaseDataModel<List<ShareVinRequestModel.Data>>() {
    /**
     * Only id is a non-nullable Int; every other field accepts null, so readers must handle null
     * for each of them.
     */
    data class Data(
        val id: Int,
        val vin : String?,
        val name: String?,
        val owner_id : Int?,
        val owner_name : String?,
        val user_request_id  : Int?,
        val user_request_name  : String?,
        val request_type : Int?,
        val request_type_description : String?,
        val status : Int?,
        val status_description : String?,
        val created_at : String?,
        val updated_at : String?,
        val created_at_format : String?,
    )

    /**
     * Unlike Data, id here is a nullable String, and the record adds the next reminder fields;
     * every field accepts null.
     */
    data class PostShareVinRequestModel(
        val user_vehicle_id: Int?,
        val owner_id : Int?,
        val user_request_id : Int?,
        val request_type : Int?,
        val request_type_description: String?,
        val vin : String?,
        val next_reminder_type : Int?,
        val next_reminder_description : String?,
        val next_reminder_date : String?,
        val status : Int?,
        val status_description : String?,
        val updated_at : String?,
        val created_at : String?,
        val id : String?,
    )

    data class UserTypesModel(
        val id: Int?,
        val name: String?,
        val description: String?,
    )

    /**
     * Every property has a default except warranty_reminder_pop_up and share_vin, which direct
     * callers must pass, though null is allowed. Strings default to empty, lists to emptyList(),
     * booleans to false and car_id to 0, while vehicle_id defaults to null.
     */
    data class ResponseInputEngineModel(
        val accessories: List<CarDetailModel.Accessory> = emptyList(),
        val brand_name: String = "",
        val vehicle_id: Int? = null,
        val can_test_drive: Boolean = false,
        val car_id: Int = 0,
        val colors: List<CarDetailModel.Color> = emptyList(),
        val dealer_test_drive: String = "",
        val description: String = "",
        val gallery: List<CarDetailModel.Gallery> = emptyList(),
        val highlights: List<CarDetailModel.Highlight> = emptyList(),
        val highlights_info: List<CarDetailModel.HighlightsInfo> = emptyList(),
        val photo: String = "",
        val photos: List<String> = emptyList(),
        val pricelist : List<CarDetailModel.Pricelist> = emptyList(),
        val special_promo: Boolean = false,
        val spesifications: List<CarDetailModel.Spesification> = emptyList(),
        val varian: List<CarDetailModel.Varian> = emptyList(),
        val version: String = "",
        val vehicle_chassis: String = "",
        val warranty_reminder_pop_up: WarrantyModel.DataWarranty?,
        val share_vin: VehicleInformationModel?
    )

    /**
     * is_owner defaults to false but stays nullable, so code checking ownership must treat null
     * apart from true and false.
     */
    data class VehicleInformationModel(
        val request_type_description: String?,
        val is_owner : Boolean? = false
    )
}
