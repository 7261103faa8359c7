/*
 * Defines the password-login request body and the user data that comes back, with LoginModel
 * wrapping Data through BaseDataModel.
 */
package id.co.sellara.mitsubishimotors.features.login.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class LoginModel : BaseDataModel<LoginModel.Data>(){

    data class PostLogin (
        val email : String,
        val password : String,
        val c : String,
        val device_id : String = ""
    )

    /**
     * When built with no arguments, every string here starts as "" and both ids start as 0.
     */
    data class Data(
        val address: String? = "",
        val birthdate: String? = "",
        val city_id: Int = 0,
        val city_name: String? = "",
        val email: String? = "",
        val fullname: String? = "",
        val gender: String? = "",
        val id: String = "",
        val phone: String? = "",
        val photo: String? = "",
        val ponta_id: String? = "",
        val ponta_point: String? = "",
        val province_id: Int = 0,
        val province_name: String? = "",
        val token: String? = ""
    )

}
