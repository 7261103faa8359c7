package headunit

import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.net.Uri
import com.solrelio.weblink.sdk.WEBLINK
import id.co.sellara.mitsubishimotors.MyApp
import id.co.sellara.mitsubishimotors.features.home.HomeActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shared.idleUntil
import stubserver.StubServer
import unnamed.CachePrefs
import java.net.ServerSocket
import id.co.sellara.mitsubishimotors.kenwood.activity.MenuActivity as KenwoodMenu
import id.co.sellara.mitsubishimotors.weblink.activity.LoginActivity as WeblinkLogin
import id.co.sellara.mitsubishimotors.weblink.activity.MenuActivity as WeblinkMenu

/** From the app's home, the car's USB accessory leads to its menu, a head unit (WebLink) to the car sign-in, then the car menu, even under the phone's sign-in; once each. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class CarStartTest {
    private var headUnit: HeadUnit? = null

    @Test
    fun homeOpensEachCarMenuOnceAfterSignIn() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(UsbManager::class.java))
            .setAttachedUsbAccessory(UsbAccessory("com.jvckenwood", "mmlink", "mmlink", "1.0", null, "0001"))
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(WEBLINK.LISTEN_PORT_PROPERTY, port.toString())
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("motorapp://home?type=firstLaunch"))).setup()
        val hu = HeadUnit(HeadUnit.defaultIdentity()).also { headUnit = it }
        idleUntil { runCatching { hu.connect("127.0.0.1", port) }.isSuccess }
        idleUntil { WEBLINK.getInstance().isProjectionActive }
        idleUntil(2000) { false }
        home.pause().resume() // back on the phone's home, still signed out: the sign-in does not open again
        home.pause() // the phone's own sign-in over home
        val opened = {
            generateSequence { shadowOf(app).nextStartedActivity }
                .mapNotNull { it.component?.className ?: app.packageManager.resolveActivity(it, 0)?.activityInfo?.name }
                .filter { ".kenwood." in it || ".weblink." in it }.toList().reversed() // in the order opened
        }
        CachePrefs.setLoggedIn(true) // signed in: the car menu, though home is not resumed
        assertEquals(listOf(KenwoodMenu::class.java.name, WeblinkLogin::class.java.name, WeblinkMenu::class.java.name), opened())
        home.resume()
        assertEquals(listOf<String>(), opened()) // once
        hu.close()
        idleUntil { !WEBLINK.getInstance().isConnectedToClient }
        home.pause() // signed in, another phone screen over home: the car menu at once
        HeadUnit(HeadUnit.defaultIdentity()).also { headUnit = it }.connect("127.0.0.1", port)
        val menus = mutableListOf<String>() // home hears of the connection on the main looper, after the flag is set
        idleUntil { menus += opened(); menus.isNotEmpty() }
        assertEquals(listOf(WeblinkMenu::class.java.name), menus)
    }

    @After
    fun stop() {
        runCatching { WEBLINK.getInstance().stop() }
        headUnit?.close()
        System.clearProperty(WEBLINK.LISTEN_PORT_PROPERTY)
        CachePrefs.setLoggedIn(false)
        stopKoin()
    }

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer.start()
            System.setProperty("api.base.url", server.baseUrl)
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("api.base.url")
        }
    }
}
