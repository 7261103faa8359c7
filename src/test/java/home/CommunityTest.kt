/*
 * Robolectric tests of BetterModeViewModel's openCommunity and of BetterModeAdapter's row binding.
 * Each test starts Koin against the VehicleBackend's application and builds the view model from
 * five repositories that Koin resolves. Koin and the backend's server are stopped after each test.
 * Koin must be started before the get calls in setUp. Each LiveData a test reads is given an empty
 * observer before openCommunity runs, so it is active while the call works.
 */
package home

import android.view.View
import android.widget.FrameLayout
import id.co.sellara.mitsubishimotors.features.home.model.BetterModeHomeModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.BetterModeAdapter
import unnamed.BetterModeViewModel
import unnamed.CachePrefs
import unnamed.GetProfileModules
import unnamed.GetVehicleModules
import unnamed.networkModules
import unnamed.notificationModules
import unnamed.repositoryModules
import vehicles.VehicleBackend
import shared.idleUntil

/** The community item opens the community page with a token the backend issues for the signed-in user. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommunityTest {

    private val backend = VehicleBackend()
    private lateinit var vm: BetterModeViewModel

    @Before
    fun setUp() {
        startKoin {
            androidContext(backend.app)
            modules(networkModules + repositoryModules + notificationModules + GetProfileModules.modules + GetVehicleModules.modules)
        }
        // The view model is built by hand from repositories resolved through Koin, which must
        // already be started just above; KoinJavaComponent.get fails for a type with no loaded
        // definition.
        vm = BetterModeViewModel(get(unnamed.BetterModeRepository::class.java), get(unnamed.FeedsRepository::class.java),
            get(unnamed.NotificationRepository::class.java), get(unnamed.GetVehicleRepository::class.java), get(unnamed.GetProfileRepository::class.java))
    }

    @After
    fun tearDown() {
        // Koin is stopped after every test, so the next setUp's startKoin does not find a context
        // that is already running.
        stopKoin()
        backend.server.stop()
    }

    @Test
    fun signedInUserGetsTheCommunityPageOfThePath() {
        backend.signIn()
        // Both the backend's sign-in and CachePrefs' logged-in flag are set here; the signed-out
        // test sets neither and expects the sign-in event instead.
        CachePrefs.setLoggedIn(true)
        vm.communityTokenLive.observeForever { }

        vm.openCommunity("/thread")

        // assertTrue fails if idleUntil reports that the token never arrived.
        assertTrue(idleUntil { vm.communityTokenLive.value != null })
        // The token itself is the assertion's message, so a failure prints what was received. Only
        // its ending is checked, which ties the path passed to openCommunity to the token.
        assertTrue(vm.communityTokenLive.value!!, vm.communityTokenLive.value!!.endsWith("uri=/thread"))
    }

    @Test
    fun signedOutUserIsAskedToSignIn() {
        vm.navigationEventsLive.observeForever { }

        vm.openCommunity("/thread")

        assertTrue(idleUntil { vm.navigationEventsLive.value != null })
        // The expected event is a fresh UserNotLoggedIn built with the same path, so the check
        // passes only if the event's equals matches it, path included.
        assertEquals(BetterModeViewModel.BetterModeEvent.UserNotLoggedIn("/thread"), vm.navigationEventsLive.value)
    }

    @Test
    fun postWithoutFieldsShowsItsTextCard() {
        // A post whose four later constructor arguments are all null.
        val post = BetterModeHomeModel("Halo", null, null, null, null)
        // The same post is listed twice and position 1 is bound, so the check runs on a row other
        // than the first.
        val adapter = BetterModeAdapter(backend.app, 1000).apply { setItems(listOf(post, post)) }
        val holder = adapter.onCreateViewHolder(FrameLayout(backend.app), 0)
        adapter.onBindViewHolder(holder, 1)
        // With those fields null, the description view must still be visible.
        assertEquals(View.VISIBLE, holder.description.visibility)
    }
}
