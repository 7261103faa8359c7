/*
 * Declares the storage contract for SDK state: flags, tokens, identifiers, sync times, user and
 * device data, campaigns, queued data points, events and stored records. It has signatures only.
 * Callers depend on this interface, and each implementer decides how values are kept and on which
 * thread.
 */
package unnamed

import androidx.annotation.WorkerThread
import com.moengage.core.exceptions.InvalidEncryptionKeyException
import org.json.JSONException
import org.json.JSONObject

internal interface LocalDataStore {

    fun keys(): Set<String>
    fun clearCache()


    fun isEmpty(): Boolean
    fun isFirstLaunch(): Boolean
    fun setEnabledFlag(key: Boolean)
    fun isFeatureEnabled(): Boolean
    fun setDebugEnabled(key: Boolean)
    fun setBooleanFlag(key: Boolean)

    //Version
    fun getSdkVersion(): String

    //Auth Token
    fun setUserToken(key: String)
    /**
     * Nullable, so callers need a path for when no token is returned.
     */
    fun getAuthorizationToken(): String?

    //Device ID
    fun getDeviceId(): String

    //Instance ID
    fun getInstanceId(): String

    fun setNotifyEnabled(key: Boolean)

    //App ID
    fun getAppId(): String

    //App Name
    fun getAppName(): String

    //Push Token
    fun getPushToken(): String

    //GAID
    fun setGaid(key: String)

    fun setBatchSize(key: Int)

    fun getBatchCount(): Int

    //Update Time
    fun setLastSyncTime(key: Long)

    fun getLastUpdateTime(): Long

    //Login Info
    fun saveLogin(key: UserInfo)
    /**
     * May return null, so callers must handle the case where no user is returned.
     */
    fun getUser(): UserInfo?

    fun saveState(key: DeviceAttribute)

    @Throws(JSONException::class)
    fun buildDeviceInfo(key: SdkInstance): JSONObject

    fun setSyncTime(key: Long)

    fun isSynced(): Boolean

    fun deleteAll()

    fun getLoginInfo(): PushTokens
    fun migrateData()

    @Throws(JSONException::class)
    fun getDeviceConfig(): DeviceConfig

    /**
     * Failures surface as either of two exceptions, not as a null result.
     */
    @Throws(InvalidEncryptionKeyException::class, JSONException::class)
    fun getSecureConfig(): BaseRequest

    // Session information
    fun getSessionInfo(): SessionInfo

    fun getFeatureFlags(): FeatureFlags

    /**
     * Combines flags, push tokens and the SDK instance into one JSONObject. It can throw
     * JSONException while building.
     */
    @Throws(JSONException::class)
    fun buildPayload(key: FeatureFlags, pushToken: PushTokens, sdkInstance: SdkInstance): JSONObject

    fun isPushEnabled(): Boolean

    fun isOptedOut(): Boolean

    /**
     * A JSON problem is thrown as JSONException, not reported as false.
     */
    @Throws(JSONException::class)
    fun isConfigValid(): Boolean

    fun setSdkEnabled(key: Boolean)

    /**
     * Accepts a null id, so implementations must handle it.
     */
    fun removeKey(keyId: String?)

    fun setCampaignCount(i: Int)

    fun getCampaignCount(): Int

    /**
     * Accepts a null entry and still returns a Long.
     */
    fun insertEntry(messageItem: InboxEntity?): Long

    /**
     * Returns a nullable result, so a lookup that finds nothing needs handling.
     */
    fun getCampaignById(campaignId: String): DeviceAttribute?

    fun insertLog(dataPoint: DataPoint): Long

    /**
     * Returns a single Long for the whole list, not one per data point.
     */
    fun insertLogs(dataPoints: MutableList<DataPoint>): Long

    fun getTotalCount(): Long

    fun clearKey(item: String)

    /**
     * The set may be null.
     */
    fun saveKeys(elements: Set<String>?)

    fun putString(sessionFile: String, content: String)

    fun getEvents(limit: Int): List<DataPoint>

    fun getDataPoints(batchSize: Int): List<TimestampedPayload>

    fun insertEvent(event: TimestampedPayload): Long

    fun updateEvent(event: TimestampedPayload): Int

    fun deleteEvent(event: TimestampedPayload): Int

    @Throws(JSONException::class)
    fun getAnalyticsInfo(): SdkStatus

    fun getRecord(recordKey: String): StoredRecord

    fun saveRecord(sessionRequest: StoredRecord)

    fun deleteRecord(sessionRequest: StoredRecord)

    @WorkerThread
    fun clearPendingInteractions()
}
