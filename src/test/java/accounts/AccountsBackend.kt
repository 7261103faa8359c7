package accounts

import android.app.Application
import android.os.Looper
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CacheStore
import unnamed.ConnectivityChecker
import unnamed.HttpClientFactory
import com.google.gson.Gson
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.CachePrefs
import unnamed.GetProfileModules
import unnamed.GetVehicleModules
import unnamed.HomeModule
import unnamed.LoginModules
import unnamed.SettingModules
import unnamed.koinModules
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The stub backend on a free port, with the app's API setting pointed at it. */
class AccountsBackend {
    val server: StubServer = StubServer.start().also { System.setProperty(ApiConfig.SETTING, it.baseUrl) }
    val app: Application = RuntimeEnvironment.getApplication().also { CacheStore.init(it) }
    val network = ConnectivityChecker(app)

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

    /** Runs [block] and returns the OTP code the server printed for it. */
    fun otpOf(block: () -> Unit): String {
        val old = System.out
        val out = ByteArrayOutputStream()
        System.setOut(PrintStream(out, true))
        try { block() } finally { System.setOut(old) }
        return Regex("OTP for [^:]+:[^:]+:[^:]+: (\\d{6})").find(out.toString())!!.groupValues[1]
    }

    /** Budi signs in with his password (province and city chosen when [complete]); the session keeps his token and profile. */
    fun signIn(complete: Boolean = true): ProfileModel.Data {
        val user = server.accounts.create("budi@example.com", "081234567890", "Budi Santoso", "secret1")
        if (complete) user.profile.apply { addProperty("province_id", 31); addProperty("city_id", 3171) }
        val body = """{"email":"budi@example.com","password":"secret1"}""".toRequestBody("application/json".toMediaType())
        val json = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "user/login").post(body).build()).execute().use { it.body!!.string() }
        val data = Gson().fromJson(json, ProfileModel::class.java).data!!
        CachePrefs.setSessionToken(data.token)
        CachePrefs.setLoggedIn(true)
        CachePrefs.setCachedData(data)
        return data
    }

    /** Runs [block] and returns the last OTP code the server printed for it. */
    fun codeOf(block: () -> Unit): String {
        val old = System.out
        val out = ByteArrayOutputStream()
        System.setOut(PrintStream(out, true))
        try { block() } finally { System.setOut(old) }
        return Regex("OTP for \\S+: (\\d{6})").findAll(out.toString()).last().groupValues[1]
    }

    /** Starts Koin on [app] with the login screens' modules (login, get-vehicle, home); [stopApp] undoes it. */
    fun startLogin() {
        startKoin { androidContext(app); modules(koinModules + LoginModules.modules + GetVehicleModules.modules + HomeModule.modules) }
    }

    /** Starts Koin on [app] with the settings screens' modules (setting, get-profile); [stopApp] undoes it. */
    fun startSettings() {
        startKoin { androidContext(app); modules(koinModules + SettingModules.modules + GetProfileModules.modules) }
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
}
