// Stand-in for the MoEngage SDK's entry class (com.moengage.core.MoEngage): the service is not rebuilt; the
// configuration is kept in memory, nothing is sent. Minified names are the ones MyApp calls:
// MoEngage.a = Builder (d = notification, b = registration, c = log config, a() = build), MoEngage.b.b = initialise.
package com.moengage.core

import android.app.Application
import android.util.Log
import unnamed.LogConfig
import unnamed.NotificationConfig
import unnamed.RegistrationConfig

class MoEngage private constructor(val builder: a) {

    class a(val application: Application, val appId: String, val dataCenter: DataCenter) {
        var notificationConfig: NotificationConfig? = null
        var registrationConfig: RegistrationConfig = RegistrationConfig.createDefault()
        internal var logConfig: LogConfig = LogConfig.getDefault()

        fun d(config: NotificationConfig) = apply { notificationConfig = config }
        fun b(config: RegistrationConfig) = apply { registrationConfig = config }
        internal fun c(config: LogConfig) = apply { logConfig = config }
        fun a() = MoEngage(this)
    }

    companion object b {
        /** The instance that initialise last received (null until then). */
        var instance: MoEngage? = null
            private set

        fun b(moEngage: MoEngage) {
            instance = moEngage
            Log.i("MoEngage", "initialised app ${moEngage.builder.appId} on ${moEngage.builder.dataCenter}")
        }
    }
}
