/*
 * Reads a remote configuration JSON object, whose keys are short codes, into a flat ConfigPayload,
 * using a fixed default for every key that is absent. A second step, toSettings, regroups that
 * payload into the nested RemoteSettings objects. During that step it checks each state string
 * through parseAllowed, converts several second-based values to milliseconds and merges two event
 * lists with built-in defaults. parseConfig must run first, because toSettings only works on its
 * output.
 */
package unnamed

import org.json.JSONObject

internal class ConfigMapper {

    fun parseConfig(configJson: JSONObject): ConfigPayload {
        // The a_s, i_s, g_s and p_f_s states default to "allowed" and the other states default to
        // "blocked". The strings are kept unchecked here, so a value such as "on" passes this step
        // and only fails later in parseAllowed.
        val appValue = configJson.optString("a_s", "allowed")
        val idValue = configJson.optString("i_s", "allowed")
        val guidValue =
            configJson.optString("g_s", "allowed")
        val installReferrerValue = configJson.optString(
            "in_s",
            "blocked"
        )
        val dtValue = configJson.optString("d_t", "blocked")
        val miProvValue = configJson.optString(
            "mi_p_s",
            "blocked"
        )
        val fpValue = configJson.optString("p_f_s", "allowed")
        val overrideLogLevelString = configJson.optString(
            "s_log",
            "blocked"
        )
        // These numbers are stored as read. toSettings later multiplies maintenanceSyncTime,
        // userAgentCacheTime, sessionDetectionSyncTime and maxInstallReferrerSyncInterval by 1000,
        // while deviceSyncRefreshInterval and performanceFeaturesTimeout pass through unchanged.
        val deviceSyncRefreshInterval = configJson.optLong("d_s_r_i", 1800)
        val performanceFeaturesTimeout = configJson.optLong("p_f_t", 60)
        val eventBackoffCount = configJson.optInt("e_b_c", 30)
        // The 24L makes the product a Long: 24*60*60*28*1000 = 2,419,200,000, which is above
        // Int.MAX_VALUE (2,147,483,647). Unlike its neighbours, this default is already in
        // milliseconds.
        val customIdExpiration = configJson.optLong("cid_ex", 24L * 60 * 60 * 28 * 1000)
        // The default is 3 * 3600 = 10,800, which toSettings turns into 10,800,000 ms.
        val maintenanceSyncTime = configJson.optLong("m_s_t", 3 * 3600)

        // optJSONArray gives null when the key is missing or is not an array, and that possibly
        // null value is passed straight to jsonArrayToStringSet.
        val blockedEvents = configJson.optJSONArray(
            "b_e"
        ).let { jsonArrayToStringSet(it) }
        val forceFlushEvents = configJson.optJSONArray(
            "f_e"
        ).let { jsonArrayToStringSet(it) }
        val userAgentCacheTime = configJson.optLong("u_a_c_t", 30 * 60)
        val dtWhitelistedEvents = configJson.optJSONArray(
            "d_t_w_e"
        ).let { jsonArrayToStringSet(it) }
        val blockedUIDs = configJson.optJSONArray(
            "b_uid_r"
        ).let { jsonArrayToStringSet(it) }

        val sessionDetectionSyncTime = configJson.optLong("dt_s_t", 3 * 3600)

        val sessionTimeout = configJson.optLong("s_i_d", 30 * 60)

        val sourceExceptions = configJson.optJSONArray(
            "src_ext"
        ).let { jsonArrayToStringSet(it) }

        val minimumLogLevel = configJson.optString(
            "log_level",
            "no_log"
        )

        val blockedUserAgents = configJson.optJSONArray(
            "b_ua"
        ).let { jsonArrayToStringSet(it) }

        val cpValue = configJson.optString("c_s", "blocked")

        val installStoreValue = configJson.optString(
            "in_st_s",
            "blocked"
        )

        // This is the only list converted with true as the second argument.
        val ptWhitelistedSrcPrp = configJson.optJSONArray(
            "pt_w_o"
        ).let { jsonArrayToStringSet(it, true) }

        val stringSet = configJson.optJSONArray(
            "w_e"
        ).let { jsonArrayToStringSet(it) }

        // The default is 720 * 60 = 43,200, which toSettings multiplies into a DurationMillis of
        // 43,200,000.
        val maxInstallReferrerSyncInterval = configJson.optLong(
            "b_m_d_s_i",
            720 * 60
        )

        // The arguments are positional, so their order must match the ConfigPayload constructor.
        // Swapping two neighbouring Long or String values would still compile and would silently
        // misassign them.
        return ConfigPayload(
            appValue,
            idValue,
            guidValue,
            installReferrerValue,
            dtValue,
            miProvValue,
            fpValue,
            overrideLogLevelString,
            deviceSyncRefreshInterval,
            performanceFeaturesTimeout,
            eventBackoffCount,
            customIdExpiration,
            maintenanceSyncTime,
            blockedEvents,
            forceFlushEvents,
            userAgentCacheTime,
            dtWhitelistedEvents,
            blockedUIDs,
            sessionDetectionSyncTime,
            sessionTimeout,
            sourceExceptions,
            minimumLogLevel,
            blockedUserAgents,
            cpValue,
            installStoreValue,
            ptWhitelistedSrcPrp,
            stringSet,
            maxInstallReferrerSyncInterval
        )
    }

    fun toSettings(configPayload: ConfigPayload): RemoteSettings {
        // Copying into a new HashSet keeps addAll from changing the shared default set. The result
        // is the union of the defaults and the remote list, so remote config can add names but
        // never remove default ones.
        val forceFlushSet = HashSet(DefaultValue.eventInfoEventNamesSet)
        forceFlushSet.addAll(configPayload.ffEvents)

        val whitelistedSet = HashSet(DefaultValue.synchronisationEventNamesSet)
        whitelistedSet.addAll(configPayload.dtWhitelistEvents)

        // Each parseAllowed call throws on any value other than "allowed" or "blocked". One bad
        // flag therefore aborts the whole conversion and no RemoteSettings is returned.
        val applicationSettings = parseAllowed(configPayload.appState)
        val advertisingIdProvided = parseAllowed(configPayload.iState)
        val googleAppSetIdProvided = parseAllowed(configPayload.gState)
        val installReferrerProvided = parseAllowed(configPayload.inState)
        val deviceTokenProvided = parseAllowed(configPayload.dt)
        val miReferrerProvided = parseAllowed(configPayload.miPState)
        val pfProvided = parseAllowed(configPayload.pfState)

        val identifierExceptions = FlagPair(
            advertisingIdProvided,
            googleAppSetIdProvided,
            installReferrerProvided,
            deviceTokenProvided,
            miReferrerProvided,
            pfProvided
        )

        val contactPerformerEnabled = parseAllowed(configPayload.cpState)

        // Only maintenanceSyncTime is scaled by 1000 in this group. The other intervals are passed
        // in the unit the JSON held.
        val syncSettings = DataSyncSettings(
            configPayload.dSRInterval,
            configPayload.pfTimeout,
            configPayload.eventBackoffCount,
            configPayload.blockedEvents,
            forceFlushSet,
            configPayload.maintenanceSyncTime * 1000,
            whitelistedSet,
            configPayload.blockedUserAgents,
            configPayload.ptWhitelistedProvider,
            parseAllowed(configPayload.overrideLogLevelState),
            HashSet(configPayload.contactPerformerWhitelistedEvents),
            configPayload.contactPerformerWhiteListedCampaignIdExpiration
        )

        val user = IdentifierSnapshot(
            configPayload.userAgentCacheTime * 1000,
            configPayload.blockedUIDs
        )

        val toggleState = ToggleState(
            contactPerformerEnabled
        )

        val responseSchema = OemWhitelistConfig(
            configPayload.sessionTimeout,
            configPayload.sessionDetectionSyncTime * 1000,
            configPayload.sourceExceptions
        )

        // A level name missing from LogLevels.levelByName, including when the "no_log" default is
        // absent from that map, falls back to 0.
        val loggingJson = CountFlag(
            LogLevels.levelByName[configPayload.minimumLogLevel]
                ?: 0,
            parseAllowed(configPayload.installStoreState)
        )

        val seenEventLimit =
            DurationMillis(configPayload.maxInstallReferrerSyncInterval * 1000)

        return RemoteSettings(
            applicationSettings,
            identifierExceptions,
            syncSettings,
            user,
            responseSchema,
            loggingJson,
            seenEventLimit,
            toggleState
        )
    }

    /**
     * The match is exact and case-sensitive, so "Allowed" reaches the else branch, where error()
     * throws IllegalStateException.
     */
    fun parseAllowed(s: String): Boolean {
        return when (s) {
            "allowed" -> true
            "blocked" -> false
            else -> error("Invalid State")
        }
    }
}
