package accounts

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CacheStore
import unnamed.ConnectivityChecker
import unnamed.HttpClientFactory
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

    fun stop() {
        server.stop()
        System.clearProperty(ApiConfig.SETTING)
    }
}
