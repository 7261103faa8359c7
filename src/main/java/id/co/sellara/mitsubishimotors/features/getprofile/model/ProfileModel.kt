/*
 * Response type of getProfile: it extends BaseDataModel with Data as its payload type, and Data
 * lists the user's profile fields.
 */
package id.co.sellara.mitsubishimotors.features.getprofile.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class ProfileModel : BaseDataModel<ProfileModel.Data>() {
    /**
     * Every property has a default, so Data can be built with no arguments. isVehicleExist stores
     * its flag as the string "false" rather than a Boolean. id is typed Any, so its type is not
     * fixed.
     */
    data class Data(
        val address: String? = "",
        val birthdate: String? = "",
        val city_id: Int = 0,
        val city_name: String? = "",
        val email: String? = "",
        val fullname: String? = "",
        val gender: String? = "",
        val ktp_image: String? = "",
        val phone: String? = "",
        val phone_2: String? = "",
        val photo: String? = "",
        val ponta_id: String? = "",
        val ponta_point: String? = "",
        val post_code: String? = "",
        val province_id: Int = 0,
        val province_name: String? = "",
        val qrcode_image: String? = "",
        val sim_expiry_date: String? = "",
        val token: String? = "",
        val user_id: String = "",
        val id: Any = 0,
        val isVehicleExist: String = "false",
        val email_inactive: Boolean = false,
        val remaining: Int = 0
    )
}
