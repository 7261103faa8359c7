// Stand-in for the MoEngage SDK's entry class (com.moengage.core.MoEngage): the service is not rebuilt; the
// configuration is kept in memory, nothing is sent. MyApp configures a Builder (notification meta data, FCM
// registration, logs), builds it and hands it to initialise.
package com.moengage.core

import android.app.Application
import android.util.Log
import unnamed.LogConfig
import unnamed.NotificationConfig
import unnamed.RegistrationConfig

class MoEngage private constructor(val builder: Builder) {

    class Builder(val application: Application, val appId: String, val dataCenter: DataCenter) {
        var notificationConfig: NotificationConfig? = null
        var registrationConfig: RegistrationConfig = RegistrationConfig.createDefault()
        internal var logConfig: LogConfig = LogConfig.getDefault()

        fun configureNotificationMetaData(config: NotificationConfig) = apply { notificationConfig = config }
        fun configureFcm(config: RegistrationConfig) = apply { registrationConfig = config }
        internal fun configureLogs(config: LogConfig) = apply { logConfig = config }
        fun build() = MoEngage(this)
    }

    companion object {
        /** The instance that initialise last received (null until then). */
        var instance: MoEngage? = null
            private set

        fun initialise(moEngage: MoEngage) {
            instance = moEngage
            Log.i("MoEngage", "initialised app ${moEngage.builder.appId} on ${moEngage.builder.dataCenter}")
        }
    }
}
