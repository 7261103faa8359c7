/*
 * Hands each action in ACTIONS to Robolectric's shadow application so that binding to it resolves
 * in-process: the driver-distraction and audio objects for their two actions, a fresh Binder for
 * the rest. Call install before the SDK binds and before connectHeadUnit, because the receiver for
 * NAME_APP_ACTIVATED is registered only there. The headUnitConnected flag decides whether an
 * announcement is answered, so an app that announces before connectHeadUnit gets no reply until
 * the next general NAME_CONNECTED. Widget flags apply only while the restriction level is above 0.
 * A focus request takes focus at once and sends AF_Loss to the earlier holder.
 */
package hostservice

import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import com.solrelio.weblink.core.audioconfig.EAudioOutputType
import com.solrelio.weblink.service.interfaces.driverdistraction.IDriverDistractionManager_Private
import com.solrelio.weblink.service.interfaces.driverdistraction.IDriverDistractionNotification
import com.solrelio.weblink.service.interfaces.driverdistraction.UIRestrictionsParcelable
import com.solrelio.wlmediamanager.EAudioFocusState
import com.solrelio.wlmediamanager.EAudioOutputTypeWrapper
import com.solrelio.wlmediamanager.WLAudioChannelConfig
import com.solrelio.wlmediamanager.WLAudioFormat
import com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver
import com.solrelio.wlmediamanager.interfaces.IWLAudioManager
import com.solrelio.wlmediamanager.interfaces.IWLAudioStream
import com.solrelio.wlmediamanager.interfaces.IWLAudioStreamNotificationService
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/**
 * Stand-in for the WebLink host service app (another program, not available here), run in-process under Robolectric.
 * It answers the binds of the SDK's ServiceHandler (one binder per interface action), answers an app's
 * NAME_APP_ACTIVATED announcement with NAME_CONNECTED while a head unit is connected, and serves plain working
 * versions of the driver-distraction and audio interfaces. The other interfaces answer with a bare binder.
 */
class HostServiceStandIn(private val app: Application) {
    companion object {
        const val PACKAGE = "hostservice.standin"
        const val CLASS = "hostservice.standin.WebLinkHostService"
        private const val PREFIX = "com.solrelio.weblink.service.interfaces."
        private const val CONSTANT = "com.solrelio.weblinkconstant."
        val ACTIONS = listOf(
            "IWLService", "IWLDisplayNotificationManager", "IWLVehicleDataReceiver", "IWLVehicleInfo",
            "IWLSpeechRecognition", "IWLVirtualConnectionHandler", "IWLAudioManager", "IWLAppsServiceManager",
            "IWLAppDispatcherService", "IWLDriverDistractionService"
        ).map { PREFIX + it }
    }

    val driverDistraction = DriverDistraction()
    val audio = Audio()
    private var headUnitConnected = false

    private val announcements = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val callee = intent.getStringExtra(CONSTANT + "EXTRA_CALLEE_NAME") ?: return
            if (headUnitConnected) {
                app.sendBroadcast(connectedIntent(CONSTANT + "NAME_CONNECTED." + callee))
            }
        }
    }

    /** Makes the host's interfaces bindable and starts listening for app announcements. */
    fun install(): HostServiceStandIn {
        val component = ComponentName(PACKAGE, CLASS)
        for (action in ACTIONS) {
            val binder: IBinder = when (action) {
                PREFIX + "IWLDriverDistractionService" -> driverDistraction
                PREFIX + "IWLAudioManager" -> audio
                else -> Binder()
            }
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent(action).setComponent(component), component, binder
            )
        }
        app.registerReceiver(announcements, IntentFilter(CONSTANT + "NAME_APP_ACTIVATED"))
        return this
    }

    /** A head unit connects to the host: the host tells the apps (NAME_CONNECTED). */
    fun connectHeadUnit() {
        headUnitConnected = true
        app.sendBroadcast(connectedIntent(CONSTANT + "NAME_CONNECTED"))
    }

    private fun connectedIntent(action: String) = Intent(action)
        .putExtra(CONSTANT + "EXTRA_PACKAGE_NAME", PACKAGE)
        .putExtra(CONSTANT + "EXTRA_CLASS_NAME", CLASS)

    /** The head unit's driver-distraction state: a restriction level and UI restriction flags per widget type. */
    class DriverDistraction : IDriverDistractionManager_Private.Stub() {
        private val notifications = mutableListOf<IDriverDistractionNotification>()
        private val widgetFlags = mutableMapOf<Int, Int>()
        private var level = 0
        private var screenId: String? = null

        fun setRestrictionLevel(newLevel: Int) {
            level = newLevel
            notifications.toList().forEach { it.onRestrictionLevelChanged(newLevel) }
        }

        fun setWidgetRestrictionFlags(widgetType: Int, flags: Int) {
            widgetFlags[widgetType] = flags
        }

        override fun registerNotification(notification: IDriverDistractionNotification) {
            notifications.add(notification)
        }

        override fun getCurrentRestrictionLevel() = level

        override fun getCurrentScreenId(appId: String?) = screenId

        override fun getCurrentScreenRestrictions(appId: String?) = UIRestrictionsParcelable(0, null)

        override fun getWidgetRestrictions(appId: String?, widgetType: Int, widgetId: String?) =
            UIRestrictionsParcelable(if (level > 0) widgetFlags[widgetType] ?: 0 else 0, null)

        override fun setCurrentScreenID(appId: String?, screenId: String?) {
            this.screenId = screenId
        }

        override fun setWidgetID(appId: String?, widgetId: String?) {
        }
    }

    /** The head unit's audio: one focus holder at a time, streams that collect the bytes the app writes. */
    class Audio : IWLAudioManager.Stub() {
        private var focusHolder: IWLAudioStream? = null
        private val notifications = mutableMapOf<IBinder, IWLAudioStreamNotificationService>()
        val streams = mutableListOf<Stream>()
        val observers = mutableListOf<IChannelConfigObserver>()

        override fun getInterfaceRevision() = 2

        override fun requestAudioFocus(appId: String?, stream: IWLAudioStream?): EAudioFocusState {
            if (stream == null) return EAudioFocusState.AF_Blocked_Permission
            val previous = focusHolder
            focusHolder = stream
            if (previous != null && previous.asBinder() != stream.asBinder()) {
                notifications[previous.asBinder()]?.onAudioFocusChanged(previous, EAudioFocusState.AF_Loss)
            }
            return EAudioFocusState.AF_Gain_Exclusive
        }

        override fun abandonAudioFocus(appId: String?, stream: IWLAudioStream?) {
            if (stream != null && focusHolder?.asBinder() == stream.asBinder()) focusHolder = null
        }

        override fun startAudioStream(
            appId: String?, channelID: Int, format: WLAudioFormat?, focus: EAudioFocusState?,
            notification: IWLAudioStreamNotificationService?
        ): IWLAudioStream {
            val stream = Stream(channelID, format)
            streams.add(stream)
            if (notification != null) {
                notifications[stream.asBinder()] = notification
                notification.onAudioStreamStarted(channelID, format, stream)
            }
            return stream
        }

        override fun getAudioPlaybackMode() = EAudioOutputTypeWrapper(EAudioOutputType.AOT_WLClient)
        override fun getPreroll() = 200
        override fun getMuxOffset() = 0
        override fun getChannelConfig() = WLAudioChannelConfig()
        override fun registerChannelConfigObserver(observer: IChannelConfigObserver) {
            observers.add(observer)
        }

        override fun unregisterChannelConfigObserver(observer: IChannelConfigObserver) {
            observers.removeAll { it.asBinder() == observer.asBinder() }
        }

        private val startedChannels = mutableSetOf<Int>()
        override fun isAudiChannelStarted(channelID: Int) = channelID in startedChannels
        override fun startAudioChannel(channelID: Int) = startedChannels.add(channelID)
        override fun stopAudioChannel(channelID: Int) = startedChannels.remove(channelID)

        inner class Stream(private val channelID: Int, private val format: WLAudioFormat?) : IWLAudioStream.Stub() {
            val written = ByteArrayOutputStream()
            var paused = false
            var closed = false

            override fun pauseStream(paused: Boolean) {
                this.paused = paused
            }

            override fun flush() {
                written.reset()
            }

            override fun closeStream() {
                closed = true
                notifications.remove(asBinder())?.onAudioStreamClosed(channelID, this, 0)
            }

            override fun writeData(data: ByteArray, offset: Int, size: Int) {
                check(!closed) { "stream closed" }
                written.write(data, offset, size)
            }

            override fun writeDataWithTime(data: ByteArray, offset: Int, size: Int, presentationTimeUs: Long) =
                writeData(data, offset, size)

            override fun getPlaybackPositionUs() = 0L
            override fun getChannelID() = channelID
            override fun getFormat() = format
        }
    }
}
