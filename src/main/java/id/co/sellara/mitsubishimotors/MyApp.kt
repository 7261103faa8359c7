/*
 * Sets up the app's process-wide services once, from onCreate. It first builds the Koin dependency
 * graph from every module list. It then installs plugins, records the install and configures
 * MoEngage, and starts the DataTracker client. Finally it turns on NewRelic crash reporting and
 * initialises Qiscus chat. Each init method talks only to its library's static or singleton entry
 * point, so the state they share lives in those libraries, and Koin is always started before any
 * other setup.
 */
package id.co.sellara.mitsubishimotors

import android.app.Application
import com.moengage.core.MoEngage
import com.moengage.core.DataCenter
import com.newrelic.agent.android.FeatureFlag
import com.newrelic.agent.android.NewRelic
import com.qiscus.sdk.chat.core.QiscusCore
import unnamed.CancelBookingModules
import unnamed.ContactUsKoinModules
import unnamed.DataTracker
import unnamed.DealerModules
import unnamed.GetProfileModules
import unnamed.GetVehicleModules
import unnamed.HistoryModules
import unnamed.HomeModule
import unnamed.InstallTracker
import unnamed.LogConfig
import unnamed.LogLevel
import unnamed.LoginModules
import unnamed.NotificationConfig
import unnamed.PaymentModules
import unnamed.PluginManager
import unnamed.RamadhanModules
import unnamed.RealtimeServiceBookingModule
import unnamed.RegisterModules
import unnamed.RegistrationConfig
import unnamed.SettingModules
import unnamed.SparePartModule
import unnamed.SpecialEventModules
import unnamed.SpkTrackerModule
import unnamed.TestDriveModuleSet
import unnamed.UserManualModule
import unnamed.VehicleModules
import unnamed.ViewModelModule
import unnamed.analyticsModules
import unnamed.androidContext
import unnamed.androidLogger
import unnamed.apiModules
import unnamed.appModules
import unnamed.chatModules
import unnamed.databaseModules
import unnamed.localModules
import unnamed.locationModules
import unnamed.mapperModules
import unnamed.networkModules
import unnamed.notificationModules
import unnamed.preferenceModules
import unnamed.remoteModules
import unnamed.repositoryModules
import unnamed.serviceModules
import unnamed.sessionModules
import unnamed.startKoin
import unnamed.useCaseModules
import unnamed.utilModules
import unnamed.workerModules

class MyApp : Application() {
    /**
     * Hands this Application to PluginManager and installs whatever it registers.
     */
    fun initPlugins() {
        PluginManager.with(this).install()
    }

    fun initKoin() {
        // Joins the layer-wide module lists and each feature object's modules into one list, so
        // Koin receives every definition in a single modules call.
        val allModules = appModules + networkModules + databaseModules + repositoryModules +
                useCaseModules + remoteModules + localModules + preferenceModules + mapperModules +
                utilModules + serviceModules + apiModules + sessionModules + workerModules +
                locationModules + HomeModule.modules + RegisterModules.modules +
                GetProfileModules.modules + GetVehicleModules.modules + VehicleModules.modules +
                DealerModules.modules + RealtimeServiceBookingModule.modules +
                CancelBookingModules.modules + TestDriveModuleSet.modules + SparePartModule.modules +
                SpkTrackerModule.modules + SpecialEventModules.modules + RamadhanModules.modules +
                ContactUsKoinModules.modules + SettingModules.modules + notificationModules +
                chatModules + UserManualModule.modules + analyticsModules +
                ViewModelModule.modules + LoginModules.modules + HistoryModules.modules +
                PaymentModules.modules
        // Binds this Application as Koin's Android context, limits Koin logging to ERROR level and
        // registers the combined list.
        startKoin {
            androidContext(this@MyApp)
            androidLogger(LogLevel.ERROR)
            modules(allModules)
        }
    }

    fun initMoEngage() {
        // The install is recorded with the application context before MoEngage is initialised.
        val trackInstall = InstallTracker.getInstance()
        trackInstall.track(
            applicationContext,
            true
        )
        // The builder is finished with .build() and passed to MoEngage.initialise in one call, so all
        // configuration is applied together.
        MoEngage.initialise(
            MoEngage.Builder(this, "YOUR_MOENGAGE_APP_ID",
                DataCenter.DATA_CENTER_1
            )
                .configureNotificationMetaData(
                    NotificationConfig(
                        2131230816,
                        2131230816,
                        2131099743,
                        false
                    )
                )
                .configureFcm(RegistrationConfig(false))
                .configureLogs(LogConfig(5, true))
                .build()
        )
    }

    fun initNewRelic() {
        // Crash reporting is enabled before start, so the agent begins with that feature already
        // on.
        NewRelic.enableFeature(FeatureFlag.CrashReporting)

        NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN")
            .withLogLevel(4)
            .start(this)
    }

    fun initQiscus() {
        QiscusCore.init(
            this,
            "YOUR_QISCUS_APP_ID"
        )
        // Called only after QiscusCore.init has received the application and app id.
        QiscusCore.getChatConfig().enableDebugMode(true)
    }

    fun initTreasureData() {
        // Every DataTracker setting is applied before start(), which comes last so the client
        // starts with its key, encryption key, endpoint and default database already in place.
        DataTracker.setApiKey("YOUR_TREASURE_DATA_WRITE_KEY")
        DataTracker.setEncryptionKey("YOUR_ENCRYPTION_KEY")
        DataTracker.setApiEndpoint("https://in.treasuredata.com")
        DataTracker.sharedInstance().setDefaultDatabase("d100102_prod_mobile")
        DataTracker.start()
    }

    fun initReserved() {
        // Intentionally empty.
    }

    override fun onCreate() {
        // super.onCreate runs first. The init calls then run in this fixed order on the main
        // thread, so each one adds to app start-up time.
        super.onCreate()
        initKoin()
        initReserved()
        initPlugins()
        initMoEngage()
        initTreasureData()
        initNewRelic()
        initQiscus()
    }
}
