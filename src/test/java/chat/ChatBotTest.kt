/*
 * Tests the chat view models against a StubServer that serves both the chat backend and geocode
 * routes. setUp aims the Qiscus and maps URL settings at the server's loopback root and caches a
 * complete profile. It also empties the QiscusCore data store and starts Koin with the network and
 * chat modules. Each test keeps its LiveData active with empty observeForever observers, triggers
 * the view model, and waits with idleUntil. tearDown stops Koin and the server, then clears both
 * system properties.
 */
package chat

import android.os.Looper
import com.qiscus.sdk.chat.core.QiscusCore
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import unnamed.CachePrefs
import unnamed.CacheStore
import unnamed.ChatBotRoomViewModel
import unnamed.MAPS_URL_SETTING
import unnamed.MessageType
import unnamed.QISCUS_URL_SETTING
import unnamed.ShareLocationViewModel
import unnamed.chatModules
import unnamed.networkModules
import java.time.Duration

/** The chat room (Qiscus stand-in + initiate_chat on the stub server) and the location search (geocode on the stub server). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatBotTest {

    private val server = StubServer.start()

    @Before
    fun setUp() {
        // Both settings get the same root, so one server answers chat and geocode requests.
        val root = "http://127.0.0.1:${server.port}/"
        System.setProperty(QISCUS_URL_SETTING, root)
        System.setProperty(MAPS_URL_SETTING, root)
        val app = RuntimeEnvironment.getApplication()
        CacheStore.init(app)
        // A profile with name, e-mail and phone; the last test shows that a null phone makes it
        // incomplete.
        CachePrefs.cachedData = ProfileModel.Data(fullname = "Budi", email = "budi@example.com", phone = "62811")
        QiscusCore.init(app, "app-id")
        // QiscusCore holds static state, so the store is emptied to keep rooms and comments from
        // earlier tests out of this one.
        QiscusCore.getDataStore().clear()
        startKoin {
            androidContext(app)
            modules(networkModules + chatModules)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty(QISCUS_URL_SETTING)
        System.clearProperty(MAPS_URL_SETTING)
    }

    @Test
    fun startChatGreetsTheBotThenSendsTextAndShowsTheReply() {
        val vm = GlobalContext.get().get<ChatBotRoomViewModel>()
        // Without an active observer, the LiveData value would not be kept up to date.
        vm.comments.observeForever { }
        vm.startChat()
        // Waits for the bot's greeting, a comment starting with "Halo".
        assertTrue(idleUntil { vm.comments.value?.any { it.message.startsWith("Halo") } == true })
        // The greeting the app sends is hidden from the list the screen shows.
        assertTrue(vm.filterOutBotMessages(vm.comments.value!!).none { it.message == vm.botId })

        vm.sendMessage("Mau servis", messageType = MessageType.TextType)
        // The message goes out on a background thread: it reaches the room while the main thread runs nothing.
        val store = QiscusCore.getDataStore()
        // Polls up to 100 times, sleeping 20 ms each, without idling the looper. Each read locks
        // the store because the sending thread writes to it.
        assertTrue((1..100).any { Thread.sleep(20); synchronized(store) { store.comments(vm.chatRoom!!.id).any { it.message == "Mau servis" } } })
        assertTrue(idleUntil { vm.comments.value?.lastOrNull()?.message == "Anda menulis: Mau servis" })
        // The user's own message sits just before the reply, second to last.
        assertEquals("Mau servis", vm.comments.value!!.let { it[it.size - 2] }.message)
    }

    @Test
    fun startChatWithoutServerPostsErrorState() {
        // With the server stopped before startChat, the chat cannot start and errorState turns
        // true.
        server.stop()
        val vm = GlobalContext.get().get<ChatBotRoomViewModel>()
        vm.errorState.observeForever { }
        vm.startChat()
        assertTrue(idleUntil { vm.errorState.value == true })
    }

    @Test
    fun payloadRulesRouteLinksAndIdentifiers() {
        val vm = GlobalContext.get().get<ChatBotRoomViewModel>()
        vm.dealerSearch.observeForever { }
        vm.testDrive.observeForever { }
        // A link payload whose message is "Cari Dealer" routes to dealerSearch.
        vm.handleIncomingPayload(JSONObject("""{"type":"link","message":"Cari Dealer"}"""))
        // A postback whose payload identifier is test_drive routes to testDrive.
        vm.handleIncomingPayload(JSONObject("""{"type":"postback","message":"x","payload":{"identifier":"test_drive"}}"""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, vm.dealerSearch.value)
        assertEquals(true, vm.testDrive.value)
    }

    @Test
    fun searchLocationFindsTheAddressAndKeepsTheQuery() {
        val vm = GlobalContext.get().get<ShareLocationViewModel>()
        vm.searchResult.observeForever { }
        vm.searchLocation("Jend Sudirman")
        assertTrue(idleUntil { vm.searchResult.value != null })
        assertTrue(vm.searchResult.value!!.formatted_address!!.contains("Sudirman"))
        // The stub's result for this query has latitude -6.225, checked to within 1e-9.
        assertEquals(-6.225, vm.searchResult.value!!.geometry!!.location!!.lat, 1e-9)
        assertEquals("Jend Sudirman", vm.searchQuery)
    }

    @Test
    fun profileWithoutPhoneIsNotCompleteSoNoChatStarts() {
        // Only the phone is missing, and that alone makes the profile incomplete.
        CachePrefs.cachedData = ProfileModel.Data(fullname = "Budi", email = "budi@example.com", phone = null)
        assertFalse(GlobalContext.get().get<ChatBotRoomViewModel>().isProfileComplete())
    }
}

/** Runs the main looper in 50 ms steps of its clock until [done] holds, at most 300 steps. */
internal fun idleUntil(done: () -> Boolean): Boolean {
    // Advances the looper clock by 50 ms per step, up to 15 s of looper time, plus 20 ms of real
    // sleep per step for background threads. It returns false instead of failing, so callers wrap
    // it in assertTrue.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}
