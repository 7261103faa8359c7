package home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.faq.ui.FaqActivity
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
import org.robolectric.annotation.Config
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CacheStore
import unnamed.networkModules
import unnamed.repositoryModules
import shared.idleUntil
import shared.stopApp

/** The FAQ screen loads the questions from the backend and lists their titles. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FaqTest {

    private val server = StubServer.start()

    @Before
    fun pointAtServer() {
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

        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) > 0 })
        assertEquals(3, list.adapter!!.itemCount)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title)
        assertEquals("Bagaimana cara booking servis?", first.text.toString())
    }
}
