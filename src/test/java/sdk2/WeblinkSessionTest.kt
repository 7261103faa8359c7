/*
 * Runs WEBLINK's own listening session against a HeadUnit client over a local socket and checks
 * that commands travel in both directions. The test picks a free port, passes it to WEBLINK as a
 * system property and registers a handler for one command ID before starting. It then connects the
 * head unit, sends a browser command in and expects a wait indicator command back out. The finally
 * block unregisters the handler, stops WEBLINK, closes the head unit and clears the property, so
 * the singleton does not keep these settings for later tests.
 */
package sdk2

import android.app.Application
import android.os.Looper
import com.solrelio.weblink.core.commandhandling.BrowserCommand
import com.solrelio.weblink.core.commandhandling.Command
import com.solrelio.weblink.core.commandhandling.WaitIndicatorCommand
import com.solrelio.weblink.sdk.WEBLINK
import headunit.HeadUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.ServerSocket
import shared.idleUntil

/** WEBLINK's own session with a head unit that connects to the phone (the part-1 connection stack). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeblinkSessionTest {
    @Test
    fun headUnitSessionConnectsClientAndCarriesCommandsBothWays() {
        // The temporary socket is closed right away and only its free port number is kept, so
        // WEBLINK can listen on that port.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(WEBLINK.LISTEN_PORT_PROPERTY, port.toString())
        val weblink = WEBLINK.getInstance()
        val headUnit = HeadUnit(HeadUnit.defaultIdentity())
        val received = mutableListOf<Command>()
        val handler = WEBLINK.ICommandHandler { received += it; true }
        weblink.init(RuntimeEnvironment.getApplication(), 3)
        weblink.registerCommandHandler(handler)
        // Only commands registered by ID reach the handler, so the browser command must be
        // registered before start.
        weblink.registerForCommand(BrowserCommand.ID.toInt())
        weblink.start()
        try {
            // The connect attempt is repeated while the looper idles, because WEBLINK's listener
            // may not be open yet. A refused connection is caught and retried until the timeout.
            assertTrue(idleUntil { runCatching { headUnit.connect("127.0.0.1", port) }.isSuccess })
            assertTrue(headUnit.awaitSession(5000))
            assertTrue(idleUntil { weblink.isConnectedToClient })

            headUnit.send(BrowserCommand(BrowserCommand.ACTION_HOME))
            assertTrue(idleUntil { received.isNotEmpty() })
            // The received command is decoded again as a BrowserCommand from its raw bytes to read
            // the action.
            assertEquals(BrowserCommand.ACTION_HOME, BrowserCommand(received[0].rawCommandData).action)

            weblink.showWaitIndicator()
            // This blocks for up to 5000 ms until a command with this ID arrives at the head unit.
            val sent = headUnit.expect(WaitIndicatorCommand.ID.toInt(), 5000)
            assertTrue(WaitIndicatorCommand(sent.rawCommandData).showWaitIndicator)
        } finally {
            weblink.unregisterCommandHandler(handler)
            weblink.stop()
            headUnit.close()
            System.clearProperty(WEBLINK.LISTEN_PORT_PROPERTY)
        }
    }
}
