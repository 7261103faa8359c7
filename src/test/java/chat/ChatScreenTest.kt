package chat

import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import android.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.qiscus.sdk.chat.core.QiscusCore
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.chatbot.view.ChatBotRoomActivity
import id.co.sellara.mitsubishimotors.features.chatbot.view.ShareLocationActivity
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import stubserver.StubServer
import unnamed.CachePrefs
import unnamed.CacheStore
import org.koin.dsl.module
import unnamed.FeedNavigator
import unnamed.QISCUS_URL_SETTING
import unnamed.chatModules
import unnamed.networkModules
import java.lang.reflect.Proxy
import java.time.Duration

/** The chat room screen from its deep link: the assistant's greeting, a typed message and its reply, a shared location. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatScreenTest {
    private val server = StubServer.start()

    @Before
    fun setUp() {
        System.setProperty(QISCUS_URL_SETTING, "http://127.0.0.1:${server.port}/")
        val app = RuntimeEnvironment.getApplication()
        CacheStore.init(app)
        CachePrefs.cachedData = ProfileModel.Data(fullname = "Budi", email = "budi@example.com", phone = "62811")
        QiscusCore.init(app, "app-id")
        QiscusCore.getDataStore().clear()
        startKoin {
            androidContext(app)
            // The app's FeedNavigator (AppNavigator) is still left out; the screen only needs one to be there.
            val navigator = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FeedNavigator::class.java)) { _, _, _ -> null }
            modules(networkModules + chatModules + module { single { navigator as FeedNavigator } })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty(QISCUS_URL_SETTING)
    }

    /** The texts of the conversation's rows, each made and bound by the list's adapter. */
    private fun shownTexts(list: RecyclerView): List<String> {
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).mapNotNull { i ->
            val row = adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
            // Rows use one of two text ids; the first one found is read, and rows with neither are
            // dropped by mapNotNull.
            listOf(R.id.messageText, R.id.message_text).firstNotNullOfOrNull { row.itemView.findViewById<TextView>(it) }?.text?.toString()
        }
    }

    @Test
    fun chatFromDeepLinkShowsRepliesAndSendsALocation() {
        val screen = Robolectric.buildActivity(ChatBotRoomActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("sellara://chatbot"))).setup().get()
        // Moves the system clock ahead five seconds; the same step is repeated before later
        // clicks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        val list = screen.findViewById<RecyclerView>(R.id.rv_list_conversation)
        // On failure, the message shows the texts read and the store's rooms.
        assertTrue("${shownTexts(list)} / ${QiscusCore.getDataStore().rooms}", idleUntil { shownTexts(list).any { it.startsWith("Halo") } })

        screen.findViewById<EditText>(R.id.et_message).setText("Mau servis")
        screen.findViewById<android.view.View>(R.id.ib_send).performClick()
        assertTrue(idleUntil { shownTexts(list).contains("Anda menulis: Mau servis") })
        // Sending clears the input field.
        assertEquals("", screen.findViewById<EditText>(R.id.et_message).text.toString())

        // With GPS on, the attachment sheet's location row opens ShareLocationActivity; a place searched there is shared
        // and comes back under the keys the chat reads.
        shadowOf(screen.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<android.view.View>(R.id.ib_attachment).performClick()
        // The latest dialog is the attachment sheet opened by the tap before.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.cl_attachment_location).performClick()
        // The request is kept so its intent can launch the share screen and route the result back.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ShareLocationActivity::class.java.name, request.intent.component?.className)
        val share = Robolectric.buildActivity(ShareLocationActivity::class.java, request.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val search = share.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // Passing true submits the query, which starts the location search.
        search.setQuery("Jend Sudirman", true)
        val button = share.findViewById<android.view.View>(R.id.btn_share_location)
        // The share button becomes visible only once a search result has arrived.
        assertTrue(idleUntil { button.isShown })
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        button.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // "Yes"
        assertTrue(idleUntil { share.isFinishing })
        // Delivers the share screen's result code and intent to the chat screen as the answer to
        // the original request.
        shadowOf(screen).receiveResult(request.intent, shadowOf(share).resultCode, shadowOf(share).resultIntent)
        // The shared location is stored in the room as a comment with rawType location whose
        // message starts with the searched text.
        assertTrue(idleUntil { QiscusCore.getDataStore().rooms.values.flatten().any { it.rawType == "location" && it.message.startsWith("Jend Sudirman") } })
        // The chat then shows the reply for the received location, with latitude -6.225.
        assertTrue(idleUntil { shownTexts(list).any { it.startsWith("Lokasi diterima: -6.225,") } })
    }
}
