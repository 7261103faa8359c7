package profile

import android.app.Application
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import id.co.sellara.mitsubishimotors.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import unnamed.ProfileNotLoggedInFragment
import java.time.Duration

/** The profile tab while signed out: the not-logged-in screen, whose login and register links open those screens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileTest {
    private fun open(): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ProfileNotLoggedInFragment.newInstance(), ProfileNotLoggedInFragment.getTag()).commitNow()
        ShadowLooper.idleMainLooper()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        return activity
    }

    @Test
    fun loginOpensSignIn() {
        val activity = open()
        assertEquals("Belum dapat diakses", activity.findViewById<TextView>(R.id.textTitle).text.toString())
        activity.findViewById<Button>(R.id.buttonLogin).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("sellara://login", started.intent.dataString)
        assertEquals(200, started.requestCode)
    }

    @Test
    fun registerLinkOpensRegisterAndCloses() {
        val activity = open()
        val register = activity.findViewById<TextView>(R.id.textRegister)
        val text = register.text as Spanned
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(1, spans.size)
        assertEquals("Register", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString())
        spans[0].onClick(register)
        assertEquals("sellara://register", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.isFinishing)
    }
}
