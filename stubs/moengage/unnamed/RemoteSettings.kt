// Stand-ins for the MoEngage SDK's remote-config holders that the mirror ConfigMapper fills from the server's config
// JSON (ConfigPayload: the raw values; RemoteSettings/DataSyncSettings: the settings built from them), plus the joins its
// calls need (jsonArrayToStringSet is JsonStringSets', LogLevels.levelByName is LogLevels.kt's map). Plain values.
package unnamed

import org.json.JSONArray

class ConfigPayload(
    val appState: String,
    val iState: String,
    val gState: String,
    val inState: String,
    val dt: String,
    val miPState: String,
    val pfState: String,
    val overrideLogLevelState: String,
    val dSRInterval: Long,
    val pfTimeout: Long,
    val eventBackoffCount: Int,
    val contactPerformerWhiteListedCampaignIdExpiration: Long,
    val maintenanceSyncTime: Long,
    val blockedEvents: Set<String>,
    val ffEvents: Set<String>,
    val userAgentCacheTime: Long,
    val dtWhitelistEvents: Set<String>,
    val blockedUIDs: Set<String>,
    val sessionDetectionSyncTime: Long,
    val sessionTimeout: Long,
    val sourceExceptions: Set<String>,
    val minimumLogLevel: String,
    val blockedUserAgents: Set<String>,
    val cpState: String,
    val installStoreState: String,
    val ptWhitelistedProvider: Set<String>,
    val contactPerformerWhitelistedEvents: Set<String>,
    val maxInstallReferrerSyncInterval: Long
)

class DataSyncSettings(
    val dataSyncRetryInterval: Long,
    val periodicFlushTimeout: Long,
    val eventBatchCount: Int,
    val blockedEvents: Set<String>,
    val flushEvents: Set<String>,
    val maintenanceSyncTime: Long,
    val whitelistedEvents: Set<String>,
    val blockedUserAgents: Set<String>,
    val whitelistedProviders: Set<String>,
    val isLogLevelOverridden: Boolean,
    val contactPerformerWhitelistedEvents: Set<String>,
    val campaignIdExpiration: Long
)

internal class RemoteSettings(
    val isAppEnabled: Boolean,
    val identifierFlags: FlagPair,
    val syncSettings: DataSyncSettings,
    val userAgentSettings: IdentifierSnapshot,
    val sessionSettings: OemWhitelistConfig,
    val logSettings: CountFlag,
    val installReferrerSyncInterval: DurationMillis,
    val contactPerformerState: ToggleState
)

/** The SDK's built-in event lists (its full lists are not rebuilt): the device attribute event is always allowed. */
object DefaultValue {
    val eventInfoEventNamesSet: Set<String> = emptySet()
    val synchronisationEventNamesSet: Set<String> = setOf("EVENT_ACTION_DEVICE_ATTRIBUTE")
}

object LogLevels {
    val levelByName: HashMap<String, Int> get() = unnamed.levelByName
}

fun jsonArrayToStringSet(jsonArray: JSONArray?, uppercase: Boolean = false): Set<String> =
    JsonStringSets.jsonArrayToStringSet(jsonArray, uppercase)
