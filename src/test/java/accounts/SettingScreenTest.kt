package accounts

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.Switch
import androidx.appcompat.widget.AppCompatTextView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.setting.SettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import id.co.sellara.mitsubishimotors.base.activity.WebViewHtmlActivity
import java.time.Duration
import shared.idleUntil
import unnamed.CachePrefs

/** The settings screen, opened by its deep link: turning the notification switch off goes through the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingScreenTest {
    private val backend = AccountsBackend().apply { startSettings() }

    @After
    fun stop() = backend.stopApp()

    @Test
    fun notificationSwitchReachesTheServer() {
        backend.signIn()
        // A device id is stored first, since SettingsTest shows the switch changes nothing without
        // one.
        CachePrefs.setDeviceId("fcm-device-1")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://setting"))
        // Resolves the link through the package manager as the system would, so this fails unless
        // the manifest maps it to SettingActivity.
        val name = backend.app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(SettingActivity::class.java.name, name)
        val screen: Activity = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        assertTrue(idleUntil { screen.findViewById<AppCompatTextView>(R.id.tv_version) != null })
        assertEquals("2.6.4", screen.findViewById<AppCompatTextView>(R.id.tv_version).text.toString())

        val switch = screen.findViewById<Switch>(R.id.notification_switch)
        // Notifications start enabled for the signed-in user, so the click turns them off.
        assertTrue(switch.isChecked)
        switch.performClick()
        // The change goes through the server, so the preference is polled with idleUntil rather
        // than read at once.
        assertTrue(idleUntil { !CachePrefs.instance.isNotificationEnabled })
    }

    @Test
    fun termsOpenInTheHtmlScreenUnderTheirTitle() {
        backend.signIn()
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<AppCompatTextView>(R.id.term_of_use).performClick()
        // The intent the settings screen started is built into the HTML screen, whose toolbar
        // title is then polled.
        val next = shadowOf(screen).nextStartedActivity
        val html = Robolectric.buildActivity(WebViewHtmlActivity::class.java, next).setup().get()
        assertTrue(idleUntil { html.toolbarTitle.text.toString() == "Term of Service" })
    }
}
