/*
 * Binds the app to HostServiceStandIn through ServiceHandler. The host side then drives head-unit
 * connection, projection, driver-distraction levels and audio streams, and the tests check what
 * reaches the app's singletons. Host events and binding are delivered through the main looper, so
 * the tests idle the looper after each host action before asserting. The bound flag records
 * whether ServiceHandler was initialised, so the @After method terminates the binding only in
 * tests that made one.
 */
package sdk2

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.WindowManager
import com.solrelio.weblink.sdk.IWLOffscreenActivity
import com.solrelio.weblink.sdk.WLWindowManager
import com.solrelio.weblink.sdk.widgets.WLDialog
import com.solrelio.weblink.core.audioconfig.EAudioCodec
import com.solrelio.weblink.sdk.WEBLINK
import com.solrelio.weblink.sdk.driverdistraction.DriverDistractionManager
import com.solrelio.weblink.sdk.driverdistraction.EDriverRestrictionLevel
import com.solrelio.weblink.sdk.driverdistraction.EWidgetType
import com.solrelio.weblink.sdk.driverdistraction.IWLDriverDistractionNotification
import com.solrelio.weblink.sdk.driverdistraction.UIRestrictions
import com.solrelio.weblink.utils.IServiceHandlerNotification.EServiceInterface
import com.solrelio.weblink.utils.ServiceHandler
import com.solrelio.wlmediamanager.EAudioFocusState
import com.solrelio.wlmediamanager.IWLAudioStreamNotification
import com.solrelio.wlmediamanager.WLAudioFormat
import com.solrelio.wlmediamanager.WLAudioManager
import com.solrelio.wlmediamanager.WLAudioStream
import hostservice.HostServiceStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeblinkHostTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new test instance for each test, so every test gets a freshly installed
     * host.
     */
    private val host = HostServiceStandIn(app).install()

    /**
     * This flag is set once ServiceHandler.init has run, so unbindHost terminates only bindings
     * that exist.
     */
    private var bound = false

    @After
    fun unbindHost() {
        if (bound) ServiceHandler.getInstance().terminate()
    }

    /**
     * This runs every task queued on the main looper, which is where the binding, broadcasts and
     * host callbacks arrive.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The host service binds the app as it would after a head unit connected. */
    private fun bindHost() {
        // The intent names the host's package and class in the extras, which tells ServiceHandler
        // which service to bind.
        ServiceHandler.getInstance().init(
            app, Intent().putExtra("com.solrelio.weblinkconstant.EXTRA_PACKAGE_NAME", HostServiceStandIn.PACKAGE)
                .putExtra("com.solrelio.weblinkconstant.EXTRA_CLASS_NAME", HostServiceStandIn.CLASS), ""
        )
        // The looper is idled so that the binding completes before the test goes on to use host
        // services.
        idle()
        bound = true
    }

    @Test
    fun headUnitConnectionThroughHostReachesListenerAndStartsProjection() {
        val weblink = WEBLINK.getInstance()
        val events = mutableListOf<String>()
        val listener = object : WEBLINK.IConnectionListener {
            override fun onClientConnected() {
                events += "connected"
            }

            override fun onClientDisconnected() {
                events += "disconnected"
            }
        }
        weblink.init(app, 3)
        weblink.registerConnectionListener(listener)
        weblink.start()
        idle()
        // Projection stays off while no head unit is connected.
        assertFalse(weblink.isProjectionActive)

        host.connectHeadUnit()
        idle()

        // Exactly one connect event arrives for one connection.
        assertEquals(listOf("connected"), events)
        assertTrue(weblink.isConnectedToClient && weblink.isProjectionActive)

        // a screen opened now is projected: its window is moved off-screen, and its dialogs are tracked
        val screen = Robolectric.buildActivity(ProjectedScreen::class.java).setup().get()
        idle()
        // The projected screen's window position is checked directly on its layout params.
        assertEquals(4000, (screen.window.decorView.layoutParams as WindowManager.LayoutParams).x)
        // The dialog is built on the context returned by initDialogContext and shown through
        // WLDialog, which puts its window among WLWindowManager's root views. Dismissing it
        // removes the window again.
        val dialog = AlertDialog.Builder(WLDialog.initDialogContext(screen)).setMessage("projected").create()
        WLDialog.showDialog(dialog)
        idle()
        assertTrue(dialog.isShowing && dialog.window!!.decorView in WLWindowManager.getInstance().getRootViews(-1))
        dialog.dismiss()
        idle()
        assertFalse(dialog.window!!.decorView in WLWindowManager.getInstance().getRootViews(-1))

        weblink.stop()
        // The disconnect event is checked without idling the looper, so stop() delivers it during
        // the call.
        assertEquals("disconnected", events.last())
        assertFalse(weblink.isConnectedToClient)
        // The listener is removed from the singleton so that it cannot collect events in later
        // tests.
        weblink.unregisterConnectionListener(listener)
    }

    @Test
    fun hostReachesAppUnderAndroid14ReceiverRules() {
        // With this property set, Robolectric enforces receiver export flags during init. The
        // property is cleared in finally, so only this init runs under the check.
        System.setProperty("robolectric.validateReceiverExportFlags", "true")
        try {
            // Init is called without a binding intent. The service only becomes reachable once the
            // host connects a head unit.
            ServiceHandler.getInstance().init(app, null, "")
            bound = true
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags")
        }
        host.connectHeadUnit()
        idle()
        assertTrue(ServiceHandler.getInstance().getService(EServiceInterface.DRIVER_DISTRACTION) != null)
    }

    @Test
    fun restrictionsFromHostReachDriverDistractionManager() {
        val manager = DriverDistractionManager.getInstance()
        // The manager is initialised before binding so that it is ready when the host's
        // restriction calls arrive.
        manager.init()
        bindHost()
        val levels = mutableListOf<EDriverRestrictionLevel>()
        val notification = IWLDriverDistractionNotification { levels += it }
        manager.registerNotification(notification)
        host.driverDistraction.setWidgetRestrictionFlags(EWidgetType.WT_EDIT.value, UIRestrictions.UIR_NO_KEYBOARD)
        // The flags are stored on the host side, but they do not apply to the edit widget while
        // the level is still unraised.
        assertFalse(manager.getWidgetRestrictions(EWidgetType.WT_EDIT, null).hasRestrictionFlags(256))

        // The host's level 2 arrives as DRL_MAJOR. The listener is notified and the widget flags
        // take effect.
        host.driverDistraction.setRestrictionLevel(2)

        assertEquals(listOf(EDriverRestrictionLevel.DRL_MAJOR), levels)
        assertEquals(EDriverRestrictionLevel.DRL_MAJOR, manager.currentRestrictionLevel)
        assertTrue(manager.getWidgetRestrictions(EWidgetType.WT_EDIT, null).hasRestrictionFlags(256))
        manager.unregisterNotification(notification)

        // An unregistered listener hears no more levels.
        host.driverDistraction.setRestrictionLevel(1)
        assertEquals(listOf(EDriverRestrictionLevel.DRL_MAJOR), levels)
    }

    @Test
    fun audioStreamGetsFocusAndCarriesDataToHost() {
        val audio = WLAudioManager.getInstance()
        // The audio manager is initialised before binding so that stream calls can reach the host.
        audio.init(app)
        bindHost()
        val focus = mutableListOf<EAudioFocusState>()
        val notification = object : IWLAudioStreamNotification {
            override fun onAudioStreamStarted(channelID: Int, format: WLAudioFormat?, stream: WLAudioStream?) {}
            override fun onAudioStreamClosed(channelID: Int, stream: WLAudioStream?, reason: Int) {}
            override fun onAudioFocusChanged(stream: WLAudioStream?, newState: EAudioFocusState) {
                focus += newState
            }
        }
        val format = WLAudioFormat(EAudioCodec.AC_PCM, 2, 16, 44100)
        // A loss state cannot be requested as focus, so the call fails before any stream is
        // opened.
        assertThrows(IllegalArgumentException::class.java) {
            audio.startAudioStream(1, format, EAudioFocusState.AF_Loss, notification)
        }

        // Both streams share one notification and each is granted exclusive focus. The second
        // grant takes focus from the first, so the only recorded change is a single AF_Loss.
        val first = audio.startAudioStream(1, format, EAudioFocusState.AF_Gain_Exclusive, notification)
        val second = audio.startAudioStream(2, format, EAudioFocusState.AF_Gain_Exclusive, notification)
        assertEquals(EAudioFocusState.AF_Gain_Exclusive, audio.requestAudioFocus(first))
        assertEquals(EAudioFocusState.AF_Gain_Exclusive, audio.requestAudioFocus(second))
        // The first stream writes after losing focus, and its bytes still appear on the host's
        // first stream.
        first.writeData(byteArrayOf(1, 2, 3, 4), 4)

        assertEquals(listOf(EAudioFocusState.AF_Loss), focus)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), host.audio.streams[0].written.toByteArray())
    }
}

/**
 * Implementing IWLOffscreenActivity marks this activity for projection, which is why its window is
 * placed off-screen while the projection is active.
 */
class ProjectedScreen : Activity(), IWLOffscreenActivity {
    override fun getTheOffscreenThemeID() = android.R.style.Theme_Material_Light_NoActionBar
}
