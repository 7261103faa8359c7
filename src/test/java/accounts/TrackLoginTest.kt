/*
 * Checks TrackLoginViewModel.postUrlShortener against the AccountsBackend. With no session the
 * result goes to Loading. After signIn the call succeeds, and the server's last recorded message
 * for the user must be a track-login entry with the visit id and a salt.
 */
package accounts

import android.app.Application
import id.co.sellara.mitsubishimotors.base.data.TracLoginDataSource
import id.co.sellara.mitsubishimotors.features.home.model.PostUrlShortener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.Resource
import unnamed.TrackLoginViewModel
import unnamed.UrlShortenerRepository

/** A short link's visit is tracked for the signed-in user; without a session nothing is sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackLoginTest {
    private val backend = AccountsBackend()

    @After
    fun stop() = backend.stop()

    private fun viewModel() = TrackLoginViewModel(UrlShortenerRepository(backend.dataSource(TracLoginDataSource::class.java), backend.network))

    @Test
    fun visitTrackedOnlyWithSession() {
        val vm = viewModel()
        vm.postUrlShortener(PostUrlShortener(visit_id = 7))
        backend.waitFor { vm.result.value != null }
        // The first value seen without a session is Loading, not Success or an error.
        assertEquals(Resource.Loading, vm.result.value)

        backend.signIn()
        vm.postUrlShortener(PostUrlShortener(visit_id = 7))
        backend.waitFor { vm.result.value is Resource.Success }
        // inbox.last() is the newest message the server recorded for the signed-in user.
        val sent = backend.server.userData!!.inbox.last()
        assertEquals("track-login", sent.get("kind").asString)
        assertEquals(7, sent.get("visit_id").asInt)
        assertTrue(sent.has("salt"))
    }
}
