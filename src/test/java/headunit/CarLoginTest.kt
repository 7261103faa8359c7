package headunit

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import id.co.sellara.mitsubishimotors.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.CachePrefs
import unnamed.GetVehicleModules
import unnamed.HomeModule
import unnamed.LoginModules
import id.co.sellara.mitsubishimotors.kenwood.activity.LoginActivity as KenwoodLogin
import id.co.sellara.mitsubishimotors.weblink.activity.LoginActivity as WeblinkLogin

/** Signing in on the car screen: each set's deep link opens its login form, which signs in against the server and closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarLoginTest {
    private val car = CarScreens(LoginModules.modules + GetVehicleModules.modules + HomeModule.modules)

    @After
    fun stop() = car.stop()

    private fun signIn(link: String, user: Int, password: Int, submit: Int): String {
        CachePrefs.setLoggedIn(false)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val screen = car.app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        val activity = Robolectric.buildActivity(@Suppress("UNCHECKED_CAST") (Class.forName(screen) as Class<android.app.Activity>), intent).setup().get()

        activity.findViewById<EditText>(user).setText(" rina@example.com ")
        activity.findViewById<EditText>(password).setText("secret1")
        car.tap(activity, submit)
        car.waitFor { activity.isFinishing }
        assertTrue(CachePrefs.isLoggedIn)
        return screen
    }

    @Test
    fun carLoginFormsSignIn() {
        car.account("rina@example.com", "secret1")
        assertEquals(WeblinkLogin::class.java.name, signIn("sellara://weblink", R.id.edtUsername, R.id.edtPassword, R.id.submitLogin))
        assertEquals(KenwoodLogin::class.java.name, signIn("sellara://kenwood", R.id.etAgentCode, R.id.etAgentPassword, R.id.submitLogin))
    }
}
