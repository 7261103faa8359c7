/*
 * Exercises the profile tab fragment and the edit-profile activity under Robolectric against the
 * stub accounts backend. Koin starts in the constructor, once per test instance, and stops
 * together with the backend after each test. Screens are either hosted in a bare FragmentActivity
 * or built directly. Every tap goes through tap, which first moves the fake clock. Results are
 * read from views, started intents, shown dialogs and the server's account records, and a helper
 * walks the view tree to find edit fields by their hint text.
 */
package profile

import accounts.AccountsBackend
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.FragmentActivity
import com.chaos.view.PinView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.view.LoadingButton
import id.co.sellara.mitsubishimotors.features.profile.EditProfileActivity
import id.co.sellara.mitsubishimotors.features.profile.InputOtpSubmitActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import shared.idleUntil
import shared.settle
import unnamed.CarNavigatorViewModel
import unnamed.EditProfileFragment
import unnamed.GetProfileModules
import unnamed.GetVehicleModules
import unnamed.ProfileFragment
import unnamed.ViewModelModule
import unnamed.koinModules
import unnamed.modules
import java.time.Duration

/** The profile tab (view, edit check, delete account) and the edit-profile form, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileScreensTest {
    private val backend = AccountsBackend()

    init {
        // Koin is started in init, so it is up before any test body asks for a view model; stop
        // shuts it down again.
        startKoin { androidContext(backend.app); modules(koinModules + modules + GetProfileModules.modules + GetVehicleModules.modules + ViewModelModule.modules) }
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    private fun openProfile(): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views exist when the test looks
        // them up.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ProfileFragment(), ProfileFragment.tag).commitNow()
        return activity
    }

    private fun tap(view: View) {
        // Five seconds of fake clock before every click keeps consecutive taps from falling inside
        // a time-based click guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        view.performClick()
    }

    @Test
    fun profileShowsServerDataAndEditOpensTheEditor() {
        backend.signIn()
        // The value is stored on the server before the screen opens, so the text shown can only
        // have come from the backend.
        backend.server.accounts.findBy("email", "budi@example.com")!!.profile.addProperty("address", "Jl. Merdeka 5")
        val activity = openProfile()
        assertTrue(idleUntil { activity.findViewById<TextView>(R.id.profile_text_address).text.toString() == "Jl. Merdeka 5" })
        assertEquals("Budi Santoso", activity.findViewById<TextView>(R.id.profile_text_name).text.toString())

        val menu = MenuBuilder(activity)
        // The options menu is built by calling the fragment's callback directly, and the item with
        // id 0 is then triggered.
        activity.supportFragmentManager.findFragmentByTag(ProfileFragment.tag)!!.onCreateOptionsMenu(menu, activity.menuInflater)
        menu.performIdentifierAction(0, 0)
        val navigator = activity.getViewModel<CarNavigatorViewModel>()
        // The edit action is observed as a navigation request on the activity-scoped navigator
        // view model, not as a started activity.
        assertTrue(idleUntil { navigator.getNavigatorLiveData().value?.tag == EditProfileFragment.tag })
    }

    @Test
    fun incompleteProfileOpensEditProfile() {
        // complete = false signs in a user whose profile is incomplete, and opening the profile
        // must then redirect to the editor.
        backend.signIn(complete = false)
        val activity = openProfile()
        assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EditProfileActivity::class.java.name, started.component!!.className)
        // The redirect must carry the first-use extra set to true.
        assertTrue(started.getBooleanExtra(EditProfileActivity.firstUseKey, false))
    }

    @Test
    fun deleteAccountAsksForTheEmailCode() {
        backend.signIn()
        val activity = openProfile()
        // The condition never holds, so this is a fixed two-second wait that lets the profile load
        // before the delete button is pressed.
        idleUntil(2_000) { false }
        tap(activity.findViewById<Button>(R.id.btn_remove_account))
        idleUntil(500) { false }
        val confirm = ShadowDialog.getLatestDialog()
        tap(confirm.findViewById<Button>(R.id.btn_ya))
        // No vehicle is shared with others, so the channel choice comes next; the code goes by e-mail.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() !== confirm })
        val code = backend.codeOf {
            tap(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.button_login_otp_email))
            assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("email", intent.getStringExtra("INPUT_TYPE"))

        val otp = Robolectric.buildActivity(InputOtpSubmitActivity::class.java, intent).setup().get()
        // Same wrong-code choice as elsewhere: a code that is sure to differ from the one issued.
        otp.findViewById<PinView>(R.id.edit_text_email_value).setText(if (code == "000000") "111111" else "000000")
        tap(otp.findViewById<Button>(R.id.button_login))
        idleUntil(2_000) { false }
        // A wrong code leaves the account.
        assertNotNull(backend.server.accounts.findBy("email", "budi@example.com"))
        otp.findViewById<PinView>(R.id.edit_text_email_value).setText(code)
        tap(otp.findViewById<Button>(R.id.button_login))
        // The account disappearing from the server's store is the proof that it was deleted.
        assertTrue(idleUntil { backend.server.accounts.findBy("email", "budi@example.com") == null })
    }

    /**
     * Depth-first walk that collects every EditText under root; a view that is neither an EditText
     * nor a ViewGroup adds nothing.
     */
    private fun fields(root: View): List<EditText> =
        if (root is EditText) listOf(root) else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { fields(g.getChildAt(it)) } }.orEmpty()

    /**
     * Returns the first EditText whose hint equals the given string resource, and throws if none
     * matches.
     */
    private fun field(activity: FragmentActivity, hint: Int) =
        fields(activity.window.decorView).first { it.hint.toString() == activity.getString(hint) }

    private fun openEditor(): FragmentActivity {
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        val update = activity.findViewById<LoadingButton>(R.id.btn_update)
        // The form counts as ready only once the update button is both enabled and clickable.
        assertTrue(idleUntil { update.button.isEnabled && update.button.isClickable })
        assertEquals(activity.getString(R.string.update), update.button.text.toString())
        assertTrue(settle()) // the form's data can still arrive after the button enables, and would overwrite the fields
        return activity
    }

    @Test
    fun editProfileSavesTheForm() {
        backend.signIn()
        val activity = openEditor()
        field(activity, R.string.hint_name).setText("Budi Raharjo")
        // The date is entered day first, and the server must store it as year-month-day, as
        // checked below.
        field(activity, R.string.hint_date_birth).setText("05-03-1990")
        field(activity, R.string.hint_address).setText("Jl. Merdeka No. 10 Jakarta")
        tap(activity.findViewById<LoadingButton>(R.id.btn_update).button)

        val user = backend.server.accounts.findBy("email", "budi@example.com")!!
        // The save is asynchronous, so the test waits on the name, then checks the other fields
        // once it has landed.
        assertTrue(idleUntil { user.profile.get("fullname").asString == "Budi Raharjo" })
        assertEquals("1990-03-05", user.profile.get("birthdate").asString)
        assertEquals("Jl. Merdeka No. 10 Jakarta", user.profile.get("address").asString)
    }

    @Test
    fun emptyOrShortRequiredFieldsStopTheUpdate() {
        backend.signIn()
        val activity = openEditor()
        val name = field(activity, R.string.hint_name)
        name.setText("")
        tap(activity.findViewById<LoadingButton>(R.id.btn_update).button)
        idleUntil(500) { false }
        // Every check runs, so the empty name ends with the last one's message.
        assertEquals(activity.getString(R.string.name_min_3_characters), name.error.toString())
        assertEquals("Date of birth still empty", field(activity, R.string.hint_date_birth).error.toString())

        name.setText("Budi")
        field(activity, R.string.hint_date_birth).setText("05-03-1990")
        val address = field(activity, R.string.hint_address)
        // Name and date are now valid, but this ten-character address is under the thirteen the
        // address rule asks for.
        address.setText("Jl. Pendek")
        tap(activity.findViewById<LoadingButton>(R.id.btn_update).button)
        idleUntil(500) { false }
        assertEquals(activity.getString(R.string.address_min_13_characters), address.error.toString())
        // The refused update must leave the server's stored name unchanged.
        assertEquals("Budi Santoso", backend.server.accounts.findBy("email", "budi@example.com")!!.profile.get("fullname").asString)
    }
}
