// Stand-in for the MoEngage SDK's bridge to its push module that the mirror CoreInternalHelper hands push set-up and
// push payloads to, and that CoreMigrationHandler has migrate the push module's data (minified `i`). The push
// module's engine (FCM registration, rendering of MoEngage notifications) is not part of the app: these calls are
// logged, nothing is registered, shown or migrated.
package com.moengage.core.internal.push

import android.content.Context
import unnamed.AppLogger
import unnamed.SdkDatabaseManager
import unnamed.SdkInstance

object PushManager {
    fun setUpPushService(context: Context) {
        AppLogger.print(3) { "Core_PushManager setUpPushService() : push module not available" }
    }

    fun handlePushPayload(context: Context, payload: Map<String, String>) {
        AppLogger.print(3) { "Core_PushManager handlePushPayload() : push module not available, ${payload.keys}" }
    }

    fun i(
        context: Context,
        fromSdkInstance: SdkInstance,
        toSdkInstance: SdkInstance,
        fromDatabaseManager: SdkDatabaseManager,
        toDatabaseManager: SdkDatabaseManager
    ) {
        toSdkInstance.logger.log(3) { "Core_PushManager migrate() : push module not available, nothing to migrate" }
    }
}
