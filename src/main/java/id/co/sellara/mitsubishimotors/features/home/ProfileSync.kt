/*
 * After a 10-second delay, copies a profile into the MoEngage user attributes for the app context;
 * a null name, email or phone is sent as an empty string.
 */
package id.co.sellara.mitsubishimotors.features.home

import com.moe.pushlibrary.MoEHelper
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import kotlinx.coroutines.delay
import unnamed.Gender
import unnamed.DateUtils
import java.util.Date
import java.util.Locale

suspend fun HomeActivity.syncProfile(data : ProfileModel.Data){
    delay(10000)
    val MoE = MoEHelper.getInstance(applicationContext)
    MoE.setUniqueId(data.user_id)
    MoE.setFullName(data.fullname ?: "")
    MoE.setEmail(data.email ?: "")
    MoE.setNumber(data.phone ?: "")

    // Only "male", in any letter case, maps to MALE; null and every other value map to FEMALE.
    if (data.gender?.lowercase(Locale.getDefault()) == "male") {
        MoE.setGender(Gender.MALE)
    } else {
        MoE.setGender(Gender.FEMALE)
    }

    // A null birthdate, or a null result from parseCalendar, falls back to the current date.
    MoE.setBirthDate(data.birthdate?.let { DateUtils.parseCalendar(it, "yyyy-MM-dd")?.time } ?: Date())
    MoE.setUserAttribute("is_vehicle_exist" , data.isVehicleExist)

}
