// Stand-ins for the MoEngage SDK's request set-up that the mirrors SdkRequestHelper and ApiManager build requests
// with: the retry policy, the step of the interceptor chain that calls MoEngage's servers
// (RequestInterceptor: no server is called here, each call answers ErrorResult -1, as InAppApi.kt's do), the app's
// version (AppInfoHelper) and the identifiers and flags of an instance's data sent with each request (none stored:
// no encryption key, no advertising id). The SDK's time source is Clock (TimeUtils = Clock).
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat

typealias TimeUtils = Clock

/** How often a failed request is retried: the SDK's default policy; NetworkRequest holds none. */
class RetryPolicy

/** The last step of a request's interceptor chain, which calls MoEngage's servers: none is called here. */
class RequestInterceptor : RequestSigner {
    override fun sign(chain: CryptoHelper): ChainResponse {
        chain.debugLog("Core_RestClient_RequestInterceptor", "intercept(): MoEngage servers are not called")
        return ChainResponse(ErrorResult(-1, "MoEngage servers are not called"))
    }
}

/** The version code the SDK reports itself as (sdk_ver). */
fun SdkUtils.sdkVersion(): Int = 127000

class AppInfo(val versionName: String, val versionCode: Long)

object AppInfoHelper {
    /** The app's version name and code from its package info ("" and 0 when unknown). */
    fun appInfo(context: Context): AppInfo = try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        AppInfo(info.versionName ?: "", PackageInfoCompat.getLongVersionCode(info))
    } catch (e: PackageManager.NameNotFoundException) {
        AppInfo("", 0)
    }
}

/** The stored payload-encryption key JSON: none. */
val SdkDataManager.encryptionKeyJson: String? get() = null

/** Whether sending the app version name is blocked: no. */
val SdkDataManager.appVersionNameFlag: FeatureFlag get() = FeatureFlag(false)

/** Whether the advertising id is tracked: no (the SDK's default). */
val SdkDataManager.gaidFlag: FeatureFlag get() = FeatureFlag(false)

/** The stored advertising id: none. */
val SdkDataManager.gaid: String? get() = null

/** The push service the device's token is from. */
val SdkDataManager.pushSerialization: String get() = "FCM"
