/*
 * Implements OtpApi by forwarding every member to CoreInternalHelper with the held context and
 * sdkInstance, re-reading storage on each access and caching nothing. setErrorMessage stores its
 * token argument under the key "registration_id".
 */
package unnamed

import android.content.Context
import org.json.JSONException

internal class PushRegistrationStore(val context: Context, val sdkInstance: SdkInstance) : OtpApi {

    override val registrationId: String?
        get() {
            return CoreInternalHelper.getStorageHelper(context, sdkInstance).getRegistrationId()
        }

    override val storedRegistration: AccountMeta
        @Throws(JSONException::class)
        get() {
            return CoreInternalHelper.getAccountMeta(context, sdkInstance)
        }

    override val isRegistered: Boolean
        get() {
            return CoreInternalHelper.isStorageAndApiCallEnabled(context, sdkInstance)
        }

    override fun setErrorMessage(token: String) {
        CoreInternalHelper.saveKeyValue(context, sdkInstance, key = "registration_id", value = token)
    }

}
