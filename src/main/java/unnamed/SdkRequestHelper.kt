/*
 * Builds the parts of an SDK network request from an SdkInstance's configuration.
 * getBaseUriBuilder turns the configured data center into an https base URI. buildRequestPayload
 * puts getCommonParams, the device id and, when encryption is on, the stored key into a
 * BaseRequest. buildRequest adds the app key header and the signers that the network config's
 * authorization and encryption flags select. The other helpers encrypt a JSON body with RSA and
 * turn integrations into JSON.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Base64

import androidx.annotation.WorkerThread

import com.moengage.core.DataCenter
import com.moengage.core.exceptions.InvalidEncryptionKeyException
import com.moengage.core.exceptions.SdkNotInitializedException

import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

object SdkRequestHelper {

    /**
     * Host names only, without scheme or path; getBaseUriBuilder sets them as the URI authority.
     */
    private const val BASE_INTERNAL_DATA_CENTER_1 = "sdk-01.moengage.com"

    private const val BASE_INTERNAL_DATA_CENTER_2 = "sdk-02.moengage.com"

    private const val BASE_INTERNAL_DATA_CENTER_3 = "sdk-03.moengage.com"

    private const val BASE_INTERNAL_DATA_CENTER_4 = "sdk-04.moengage.com"

    private const val BASE_INTERNAL_DATA_CENTER_5 = "sdk-05.moengage.com"

    fun getDataCenterHost(
        dataCenter: DataCenter
    ): String {
        // An expression without else, so it compiles only while these branches cover every
        // DataCenter value; a new value needs a host here.
        return when (dataCenter) {
            DataCenter.DATA_CENTER_1 -> BASE_INTERNAL_DATA_CENTER_1

            DataCenter.DATA_CENTER_2 -> BASE_INTERNAL_DATA_CENTER_2

            DataCenter.DATA_CENTER_3 -> BASE_INTERNAL_DATA_CENTER_3

            DataCenter.DATA_CENTER_4 -> BASE_INTERNAL_DATA_CENTER_4

            DataCenter.DATA_CENTER_5 -> BASE_INTERNAL_DATA_CENTER_5

        }
    }

    /**
     * Reads stored values and, through getCommonParams, may fetch the advertising id, so it is
     * marked for calls off the main thread.
     */
    @WorkerThread
    fun buildRequestPayload(context: Context, sdkInstance: SdkInstance): BaseRequest {
        val dataManager = DataManagerProvider.dataManager(context, sdkInstance)
        if (sdkInstance.config.networkConfig.networkDataSecurityConfig.isEncryptionEnabled) {
            // With encryption on, a missing key JSON throws InvalidEncryptionKeyException, and
            // malformed JSON makes the JSONObject constructor throw JSONException.
            val publicKeyJson = dataManager.encryptionKeyJson ?: throw InvalidEncryptionKeyException("Encryption key can't be null")
            val encryptionKeyObject = JSONObject(publicKeyJson)

            // Both fields must be present; if either one is missing, the
            // InvalidEncryptionKeyException below is thrown without a message.
            if (encryptionKeyObject.has("key") && encryptionKeyObject.has("version")) {
                val appId = sdkInstance.config.appId
                val commonParams = getCommonParams(context, sdkInstance)
                val uniqueId = dataManager.deviceId()
                val key = encryptionKeyObject.getString("key")
                val version = encryptionKeyObject.getString("version")
                return BaseRequest(
                    appId,
                    commonParams,
                    uniqueId,
                    EncryptionConfig(true, key, version)
                )
            } else {
                throw InvalidEncryptionKeyException()
            }
        } else {
            // Without encryption the three-argument constructor is used, so no EncryptionConfig is
            // passed from here.
            return BaseRequest(
                sdkInstance.config.appId,
                getCommonParams(context, sdkInstance),
                dataManager.deviceId()
            )
        }
    }

    fun buildRequest(
        uri: Uri,
        requestType: HttpMethod,
        sdkInstance: SdkInstance,
        authorizationHandler: SdkAuthorizationHandler,
        networkDataEncryptionKey: EncryptionConfig,
    ): RequestBuilder {
        // Fails before building anything when the app id is null or empty, since it feeds the
        // MOE-APPKEY header.
        if (StringUtils.isNullOrEmpty(sdkInstance.config.appId)) {
            throw SdkNotInitializedException("App ID has not been set")
        } else {
            // withSigners is called twice, first with the interceptor list and then with the
            // decryption list; how the two combine is up to RequestBuilder.
            return RequestBuilder(uri, requestType)
                .header("MOE-APPKEY", sdkInstance.config.appId)
                .withSigners(
                    getNetworkInterceptors(
                        sdkInstance.config,
                        authorizationHandler
                    )
                )
                .withRetryPolicy(RetryPolicy())
                .withSigners(getPushIntegrations(sdkInstance.config))
                .withEncryptionKey(networkDataEncryptionKey)
        }
    }

    fun getBaseUriBuilder(
        sdkInstance: SdkInstance,
    ): Uri.Builder {
        // Yields an https URI with only the host set and no path; encodedAuthority takes the host
        // string as is, without further encoding.
        return Uri.Builder()
            .scheme("https")
            .encodedAuthority(getDataCenterHost(sdkInstance.config.dataCenter))

    }

    fun getCommonParams(context: Context, sdkInstance: SdkInstance): JsonPayload {
        val jsonPayload = JsonPayload()
        val dataManager = DataManagerProvider.dataManager(context, sdkInstance)
        // One timestamp feeds both device_ts and the time zone offset, so the offset is the one in
        // force at that instant, daylight saving included.
        val now = TimeUtils.now()
        val sdkVersionName = SdkUtils.sdkVersion()
        jsonPayload
            .putString("os", "ANDROID")
            .putString("app_id", sdkInstance.config.appId)
            .putString("sdk_ver", sdkVersionName.toString())
            .putString("unique_id", dataManager.deviceId())
            .putString("device_ts", now.toString())
            .putString("device_tz_offset", TimeZone.getDefault().getOffset(now).toString())
            .putString("app_ver", AppInfoHelper.appInfo(context).versionCode.toString())
        // app_version_name and the gaid block are added only while appVersionNameFlag is not
        // enabled; moe_gaid further needs gaidFlag enabled.
        if (!dataManager.appVersionNameFlag.isEnabled) {
            jsonPayload.putString("app_version_name", AppInfoHelper.appInfo(context).versionName)
            if (dataManager.gaidFlag.isEnabled) {
                // Falls back to the advertising id when no id is stored
                var gaid = dataManager.gaid
                if (StringUtils.isNullOrEmpty(gaid)) {
                    val advertisingIdInfo = AdvertisingIdHelper.fetch(context)
                    if (advertisingIdInfo != null) {
                        gaid = advertisingIdInfo.advertisingId
                    }
                }
                // When neither the stored value nor the fetched advertising id is non-empty,
                // moe_gaid is left out of the payload.
                if (!StringUtils.isNullOrEmpty(gaid)) {
                    jsonPayload.putString("moe_gaid", gaid)
                }
            }
        }
        // Added in every case, outside both flag checks.
        jsonPayload.putString("moe_push_ser", dataManager.pushSerialization)
        return jsonPayload
    }

    /**
     * The default key is a Base64 string that is decoded before use. Because it comes first,
     * callers must pass requestBody by name to rely on the default. The body is serialized with
     * toString and encrypted with RSA by CryptoManager.
     */
    fun encryptRequestBody(
        encryptionKey: String = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuejZIFAZj58pWiERt2wmXqdJEJ9Vs3x0ipfO8rncfnUF5OtP1pk0biHuSHi2PWtFd25gmvVlGA8tydOn/eUGsB0Sw8vtTe7/TD+jbz0afS9cqRKAwatVEV7dEdxpYREeyXLb83sXAvfTqnv+C8OyEieWKopbL+3oALMg/4t5QebB90jOaPavFbWyBPpSwDjdI2eMZP82ZQr6Micx3aTKvTCp89Tz5ZqfyUqH6E9ybaneATFMM4gno174+fz1IjJ8G0k/p55/OM+lNFDspfH2qBdnmdZU4IPqd0IcicG5Z1fDeRvhLi6XAto2WSiRoC8wYrvOCkdZLa+DOQErQVph5wIDAQAB",
        requestBody: JSONObject
    ): String = CryptoManager.encrypt(
        algorithm = EncryptionAlgorithm.RSA,
        Base64.decode(encryptionKey, Base64.DEFAULT),
        requestBody.toString()
    )

    /**
     * One object per integration, in list order; an empty list gives an empty array.
     */
    fun integrationsToJson(integrations: List<Integration>): JSONArray {
        val jsonArray = JSONArray()
        for (integration in integrations) {
            jsonArray.put(integrationToJson(integration))
        }
        return jsonArray
    }

    private fun integrationToJson(integration: Integration): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("type", integration.type)
            .put("version", integration.version)
        return jsonObject
    }

    /**
     * Holds only RestDecryptionInterceptor when encryption is on, otherwise empty.
     */
    private fun getPushIntegrations(sdkConfig: InstanceConfig): List<RequestSigner> {
        return mutableListOf<RequestSigner>().apply {
            if (sdkConfig.networkConfig.networkDataSecurityConfig.isEncryptionEnabled) {
                add(RestDecryptionInterceptor())
            }
        }
    }

    /**
     * Order is authorization, then encryption, then authorization retry, each added only when its
     * flag is set; with both flags off the list is empty.
     */
    private fun getNetworkInterceptors(
        sdkConfig: InstanceConfig,
        sdkAuthorizationHandler: SdkAuthorizationHandler
    ): List<RequestSigner> {
        return mutableListOf<RequestSigner>().apply {
            if (sdkConfig.networkConfig.networkAuthorizationConfig.isJwtEnabled) {
                add(
                    AuthorizationInterceptor(
                        sdkAuthorizationHandler
                    )
                )
            }
            if (sdkConfig.networkConfig.networkDataSecurityConfig.isEncryptionEnabled) {
                add(EncryptionInterceptor())
            }
            if (sdkConfig.networkConfig.networkAuthorizationConfig.isJwtEnabled) {
                add(
                    AuthorizationRetryInterceptor(
                        sdkAuthorizationHandler
                    )
                )
            }
        }
    }
}
