/*
 * Robolectric tests that drive FaqActivity and FaqDetailActivity against a VehicleBackend's stub
 * server. Before each test, the API base-URL system property is pointed at that server, CacheStore
 * is initialised and Koin is started; shared stopApp runs after the test. The first test waits for
 * the FAQ list to fill, then checks its count and first title. The second test opens the first
 * question's detail, triggers the "No" link, sends feedback from the sheet, and finds that
 * feedback in the server's user inbox.
 */
package home

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.faq.ui.FaqActivity
import id.co.sellara.mitsubishimotors.features.faq.ui.FaqDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.ApiConfig
import unnamed.CacheStore
import unnamed.FeedbackBottomSheet
import unnamed.networkModules
import unnamed.repositoryModules
import shared.idleUntil
import shared.stopApp
import vehicles.VehicleBackend

/** The FAQ screen loads the questions from the backend and lists their titles; a question's detail takes feedback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FaqTest {

    private val backend = VehicleBackend()
    private val server = backend.server

    @Before
    fun pointAtServer() {
        // The property is set before Koin starts and before any screen is built, so anything that
        // reads ApiConfig.SETTING during setup gets the stub server's address.
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        CacheStore.init(RuntimeEnvironment.getApplication())
        // The module lists MyApp joins that hold the FAQ screen's data source, repository and view models.
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(networkModules + repositoryModules)
        }
    }

    @After
    fun stop() = stopApp(server)

    @Test
    fun faqListShowsQuestionsFromBackend() {
        val activity = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_items_faq)

        // The adapter fills asynchronously, so the test first waits for any item and only then
        // asserts the exact count of 3.
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) > 0 })
        assertEquals(3, list.adapter!!.itemCount)
        // The list gets a manual measure and layout at 1080 by 1920. Without it,
        // findViewHolderForAdapterPosition has no bound holder to return and the !! fails.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title)
        assertEquals("Bagaimana cara booking servis?", first.text.toString())
    }

    @Test
    fun questionOpensItsDetailWhoseNoLinkTakesFeedback() {
        // The test signs in because the last assertion reads the feedback back from
        // server.userData with !!.
        backend.signIn()
        val activity = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_items_faq)
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) > 0 })
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The detail screen is built from the intent FaqActivity started when the row was clicked,
        // so it receives the extras the list passed.
        val detail = Robolectric.buildActivity(FaqDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Bagaimana cara booking servis?", detail.findViewById<TextView>(R.id.faqTitle).text.toString())
        val help = detail.findViewById<TextView>(R.id.faqIsHelpLink)
        val text = help.text as Spanned // "Yes" and "No" are links in the text: a tap on "No" opens the feedback sheet
        // single throws unless exactly one clickable span starts where "No" first occurs in the
        // text. Calling that span's onClick with the TextView is how the test taps the link.
        text.getSpans(0, text.length, ClickableSpan::class.java).single { text.getSpanStart(it) == text.indexOf("No") }.onClick(help)
        // Idling the main looper lets the fragment transaction that shows the sheet run before
        // findFragmentByTag looks for it.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = detail.supportFragmentManager.findFragmentByTag(FeedbackBottomSheet.TAG)!!.requireView()
        sheet.findViewById<EditText>(R.id.edit_text_feedback).setText("Kurang jelas")
        sheet.findViewById<Button>(R.id.button_submit_feedback).performClick()
        // The feedback reaches the server asynchronously. The test waits until the inbox holds an
        // entry of kind "faq-feedback" whose feedback field equals the text typed into the sheet.
        assertTrue(idleUntil { server.userData!!.inbox.any { it.get("kind").asString == "faq-feedback" && it.get("feedback")?.asString == "Kurang jelas" } })
    }
}
