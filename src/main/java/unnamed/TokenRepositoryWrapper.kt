/*
 * Forwards OtpApi to the given repository; authenticated means the fetched OTP result is enabled.
 */
package unnamed

class TokenRepositoryWrapper(localRepository: OtpApi) : OtpApi by localRepository {
    fun isAuthenticated() : Boolean{
        return fetchOtpResult().isEnabled
    }
}
