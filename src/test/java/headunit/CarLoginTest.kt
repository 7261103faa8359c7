/*
 * Signs in through each car set's login form against the stub server. An account is created first.
 * signIn types a padded address with a wrong password and expects an error dialog, the form still
 * open and no logged-in flag. It then retries with the right password and expects the form to
 * finish signed in. The projection set's form is opened by its deep link; the USB set's form is
 * reached through its menu, which starts the login for a signed-out user after a delay.
 */
package headunit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import id.co.sellara.mitsubishimotors.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import unnamed.CachePrefs
import unnamed.GetVehicleModules
import unnamed.HomeModule
import unnamed.LoginModules
import unnamed.ViewModelModule
import java.time.Duration
import id.co.sellara.mitsubishimotors.kenwood.activity.LoginActivity as KenwoodLogin
import id.co.sellara.mitsubishimotors.kenwood.activity.MenuActivity as KenwoodMenu
import id.co.sellara.mitsubishimotors.weblink.activity.LoginActivity as WeblinkLogin

/** Signing in on the car screen: each set's login form signs in against the server (a wrong password refused) and closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarLoginTest {
    private val car = CarScreens(LoginModules.modules + GetVehicleModules.modules + HomeModule.modules + ViewModelModule.modules)

    @After
    fun stop() = car.stop()

    /** The screen [intent] opens, as the manifest resolves it. */
    private fun open(intent: Intent): Activity {
        // An explicit component wins. Otherwise the deep link is resolved through the manifest's
        // intent filters to an activity class name; if no activity matches, the !! throws.
        val screen = intent.component?.className ?: car.app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        // The class is loaded from a runtime name, hence the unchecked cast. The intent is passed
        // on, so the screen sees the link's data.
        return Robolectric.buildActivity(@Suppress("UNCHECKED_CAST") (Class.forName(screen) as Class<Activity>), intent).setup().get()
    }

    private fun signIn(activity: Activity, user: Int, password: Int, submit: Int) {
        // The address is padded with spaces, yet the second attempt must still sign in to the
        // account.
        activity.findViewById<EditText>(user).setText(" rina@example.com ")
        activity.findViewById<EditText>(password).setText("wrong1")
        car.tap(activity, submit)
        car.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A refused login must neither close the form nor set the logged-in flag.
        assertFalse(activity.isFinishing || CachePrefs.isLoggedIn)
        ShadowDialog.getLatestDialog().dismiss()

        activity.findViewById<EditText>(password).setText("secret1")
        car.tap(activity, submit)
        car.waitFor { activity.isFinishing }
        assertTrue(CachePrefs.isLoggedIn)
    }

    @Test
    fun carLoginFormsSignIn() {
        // The server keeps the hash of the password, as the app sends it, so the plain password
        // here is the one typed below.
        car.account("rina@example.com", "secret1")
        val weblink = open(Intent(Intent.ACTION_VIEW, Uri.parse("sellara://weblink")))
        assertEquals(WeblinkLogin::class.java, weblink.javaClass)
        assertEquals(View.GONE, weblink.findViewById<View>(R.id.container_login_by_email).visibility) // the phone's form
        signIn(weblink, R.id.edtUsername, R.id.edtPassword, R.id.submitLogin)

        // The USB set's link opens its menu, which puts its sign-in in front for a signed-out user.
        CachePrefs.setLoggedIn(false)
        // Projection never starts in this test; the attached accessory alone keeps the USB screens
        // open.
        car.plugAccessory()
        val menu = open(Intent(Intent.ACTION_VIEW, Uri.parse("sellara://kenwood")))
        assertEquals(KenwoodMenu::class.java, menu.javaClass)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // the opening animation, then the login check
        // The login is taken from the application's record of started activities, then built as a
        // real screen.
        val login = open(shadowOf(car.app).nextStartedActivity)
        assertEquals(KenwoodLogin::class.java, login.javaClass)
        signIn(login, R.id.etAgentCode, R.id.etAgentPassword, R.id.submitLogin)
    }
}
