// Stand-in for the MoEngage SDK's analytics helper (MoEAnalyticsHelper) that SplashScreenActivity calls, with the
// app status as InstallMode and the gender as UserGender. The mirror MoEAnalyticsHelper.kt needs SDK internals
// that no file declares, so these calls go to the MoEHelper stand-in, which keeps the values in memory.
package unnamed

import android.content.Context
import com.moe.pushlibrary.MoEHelper
import java.util.Date

object MoEngageAnalytics {
    fun setAppStatus(context: Context, status: InstallMode) = MoEHelper.getInstance(context).setAppStatus(status)
    fun setUniqueId(context: Context, uniqueId: Any) = MoEHelper.getInstance(context).setUniqueId(uniqueId)
    fun setFullName(context: Context, name: String) = MoEHelper.getInstance(context).setFullName(name)
    fun setEmail(context: Context, email: String) = MoEHelper.getInstance(context).setEmail(email)
    fun setMobileNumber(context: Context, number: String) = MoEHelper.getInstance(context).setNumber(number)
    fun setGender(context: Context, gender: Gender) = MoEHelper.getInstance(context).setGender(gender)
    fun setBirthDate(context: Context, birthDate: Date) = MoEHelper.getInstance(context).setBirthDate(birthDate)
    fun setUserAttribute(context: Context, name: String, value: Any) = MoEHelper.getInstance(context).setUserAttribute(name, value)
}
