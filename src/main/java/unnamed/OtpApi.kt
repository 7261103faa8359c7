/*
 * Contract whose fetchOtpResult returns an SdkStatus and may throw JSONException, plus validity
 * and error-message accessors.
 */
package unnamed

import org.json.JSONException

interface OtpApi {
    @Throws(JSONException::class)
    fun fetchOtpResult(): SdkStatus

    fun isValid(): Boolean

    fun setErrorMessage(message: String)

    fun getErrorMessage(): String
}
