package vehicles

import android.app.Application
import android.os.Looper
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CachePrefs
import unnamed.CacheStore
import unnamed.ConnectivityChecker
import unnamed.GetVehicleModules
import unnamed.HttpClientFactory
import unnamed.NavigationTabs
import unnamed.koinModules
import unnamed.HomeViewModel
import unnamed.Resource
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import org.koin.core.context.GlobalContext

/** The stub backend on a free port, the app's API setting pointed at it, and a signed-in user with an e-mail. */
class VehicleBackend {
    val server: StubServer = StubServer.start().also { System.setProperty(ApiConfig.SETTING, it.baseUrl) }
    val app: Application = RuntimeEnvironment.getApplication().also { CacheStore.init(it) }
    val network = ConnectivityChecker(app)

    /** Signs a new user in through user/login and keeps the session token where the app reads it. */
    fun signIn(): String {
        server.accounts.create("budi@example.com", null, "Budi", "secret")
        val body = """{"email":"budi@example.com","password":"secret"}""".toRequestBody("application/json".toMediaType())
        val json = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "user/login").post(body).build()).execute()
            .use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        return json.getAsJsonObject("data").get("token").asString.also { CachePrefs.sessionToken = it }
    }

    /** Signs in (a profile with a name and phone cached) and registers [VIN] through the engine-number check. */
    fun ownTestVehicle() {
        signIn()
        CachePrefs.cachedData = ProfileModel.Data(fullname = "Budi", phone = "08123456789")
        val home = GlobalContext.get().get<HomeViewModel>()
        home.submitEngineNumber(VIN, "4A91AB0001")
        waitFor { home.engineNumberResult.value is Resource.ResourceSuccess }
    }

    /** A data source built the way the feature modules build theirs. */
    fun <T> dataSource(type: Class<T>): T = Retrofit.Builder().baseUrl(ApiConfig.getApiBaseUrl())
        .client(HttpClientFactory.create()).addConverterFactory(GsonConverterFactory.create()).build().create(type)

    /** Runs the main looper until [done] holds (the calls answer on OkHttp's threads). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts Koin on [app] with the app's modules, the get-vehicle modules and the vehicle modules; [stopApp] undoes it. */
    fun startApp() {
        val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
        startKoin { androidContext(app); modules(koinModules + GetVehicleModules.modules + vehicleModules) }
    }

    /** Stops Koin, then the backend. */
    fun stopApp() {
        stopKoin()
        stop()
    }

    fun stop() {
        server.stop()
        System.clearProperty(ApiConfig.SETTING)
    }

    companion object {
        /** The VIN that stubs/server's seed registers by its engine number. */
        const val VIN = "MHMA1VIN000000001"
    }
}
