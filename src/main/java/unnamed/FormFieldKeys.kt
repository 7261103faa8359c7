/*
 * Holds the string keys used for form and user data fields, plus one status code kept as text.
 */
package unnamed

object FormFieldKeys {
    /**
     * Returns the object itself, so every access yields the same single instance.
     */
    val instance: FormFieldKeys get() = this
    val fullName = "fullname"
    val password = "password"
    val email = "email"
    val name = "name"
    val channel = "c"
    val phone = "phone"
    val phone2 = "phone_2"
    val simExpiryDate = "sim_expiry_date"
    val postCode = "post_code"
    val gender = "gender"
    val birthdate = "birthdate"
    val address = "address"
    val code = "code"
    val pontaUserId = "ponta_user_id"
    val brandId = "brand_id"
    val dealerId = "dealer_id"
    val date = "date"
    val time = "time"
    val cityId = "city_id"
    val provinceId = "province_id"
    val reasonId = "reason_id"
    val reasonName = "reason_name"
    val deviceId = "device_id"
    val unauthorizedCode = "401"
}
