/*
 * Checks whether a profile has the fields filled that each variant needs, a basic set and a larger
 * full set.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel

object ProfileValidator {
    fun isBasicProfileComplete(data: ProfileModel.Data?): Boolean {
        val nameFilled = !data?.fullname.isNullOrEmpty()
        val phoneFilled = !data?.phone.isNullOrEmpty()
        // A null profile passes the province and city checks, since null is not 0, but it fails
        // the name check, so both methods return false for null.
        val provinceFilled = data?.province_id != 0
        val cityFilled = data?.city_id != 0
        return nameFilled && phoneFilled && provinceFilled && cityFilled
    }

    fun isFullProfileComplete(data: ProfileModel.Data?): Boolean {
        val nameFilled = !data?.fullname.isNullOrEmpty()
        val phoneFilled = !data?.phone.isNullOrEmpty()
        val provinceFilled = data?.province_id != 0
        val cityFilled = data?.city_id != 0
        // Full completeness also needs a non-empty email, gender, birthdate and address.
        val emailFilled = !data?.email.isNullOrEmpty()
        val genderFilled = !data?.gender.isNullOrEmpty()
        val birthdateFilled = !data?.birthdate.isNullOrEmpty()
        val addressFilled = data?.address.isNullOrEmpty().not()
        return nameFilled && phoneFilled && provinceFilled && cityFilled && emailFilled && genderFilled &&
                birthdateFilled && addressFilled
    }
}
