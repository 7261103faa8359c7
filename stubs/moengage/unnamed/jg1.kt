// Stand-in for the MoEngage SDK's analytics helper under the minified names SplashScreenActivity calls
// (jg1 = MoEAnalyticsHelper, g6 = AppStatus, wl3 = UserGender). The mirror MoEAnalyticsHelper.kt needs SDK internals
// that no file declares, so these calls go to the MoEHelper stand-in, which keeps the values in memory.
package unnamed

import android.content.Context
import com.moe.pushlibrary.MoEHelper
import java.util.Date

typealias g6 = InstallMode
typealias wl3 = Gender

object jg1 {
    fun c(context: Context, status: InstallMode) = MoEHelper.getInstance(context).setAppStatus(status)
    fun p(context: Context, uniqueId: Any) = MoEHelper.getInstance(context).setUniqueId(uniqueId)
    fun h(context: Context, name: String) = MoEHelper.getInstance(context).setFullName(name)
    fun f(context: Context, email: String) = MoEHelper.getInstance(context).setEmail(email)
    fun n(context: Context, number: String) = MoEHelper.getInstance(context).setNumber(number)
    fun j(context: Context, gender: Gender) = MoEHelper.getInstance(context).setGender(gender)
    fun e(context: Context, birthDate: Date) = MoEHelper.getInstance(context).setBirthDate(birthDate)
    fun t(context: Context, name: String, value: Any) = MoEHelper.getInstance(context).setUserAttribute(name, value)
}
