/*
 * Checks the path from a refused API call to the sign-in screen. A Retrofit data source pointed at
 * a local StubServer makes a change-password call with an expired token, and ApiCallHelper turns
 * the refusal into ApiResult.ApiTokenExpired. A minimal activity built on BaseBindingActivity then
 * passes that result to its view model's handleResultState. The activity started as a result must
 * resolve to the login activity. The server and the base-URL setting are cleared after each test,
 * so the URL does not leak into other tests.
 */
package shared

import android.app.Application
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import id.co.sellara.mitsubishimotors.setting.SettingDataSource
import id.co.sellara.mitsubishimotors.setting.model.PostChangePassword
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.StubServer
import unnamed.ApiCallHelper
import unnamed.ApiConfig
import unnamed.ApiResult
import unnamed.BaseBindingActivity
import unnamed.BaseViewModel
import unnamed.ConnectivityChecker
import unnamed.HttpClientFactory

/** A call refused for an expired session token leads the screen to sign-in (sellara://login). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionEndTest {

    class ScreenViewModel : BaseViewModel()

    /**
     * This is the smallest activity that can host the base class's result handling.
     */
    class Screen : BaseBindingActivity<ScreenViewModel>() {
        override val viewModel = ScreenViewModel()

        override fun onCreate(savedInstanceState: Bundle?) {
            // The AppCompat theme has to be set before super.onCreate, because AppCompat
            // activities refuse to create without it.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat)
            super.onCreate(savedInstanceState)
        }
    }

    private val server = StubServer.start()

    @After
    fun stop() {
        server.stop()
        System.clearProperty(ApiConfig.SETTING)
    }

    @Test
    fun expiredTokenOpensLogin() {
        // The base URL setting redirects getApiBaseUrl to the stub server.
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        val dataSource = Retrofit.Builder().baseUrl(ApiConfig.getApiBaseUrl()).client(HttpClientFactory.create())
            .addConverterFactory(GsonConverterFactory.create()).build().create(SettingDataSource::class.java)

        val result = runBlocking {
            // The call is made with the token "expired", and the helper maps the answer to an
            // ApiResult instead of throwing.
            ApiCallHelper(ConnectivityChecker(app)).executeSafely { dataSource.changePassword("expired", PostChangePassword("a", "b")) }
        }
        assertTrue(result is ApiResult.ApiTokenExpired)

        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        screen.viewModel.handleResultState(result)
        // The looper is idled to run anything that handleResultState queued before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(screen).nextStartedActivity
        assertEquals("sellara://login", next.dataString)
        // Resolving the intent through the package manager shows that the login URI maps to the
        // login activity declared in the manifest.
        assertEquals("id.co.sellara.mitsubishimotors.features.login.LoginActivity",
            app.packageManager.resolveActivity(next, 0)!!.activityInfo.name)
    }
}
