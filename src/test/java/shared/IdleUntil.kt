package shared

import android.os.Looper
import okhttp3.OkHttpClient
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (network answers arrive on other threads), at most [millis]. */
fun idleUntil(millis: Long = 30_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** Runs the main looper until no call of the app's HTTP client (Koin's OkHttpClient) is in flight and nothing is left
 *  to run: a form whose lists load twice, or whose data arrives after its button enables, is quiet only then. */
fun settle(): Boolean {
    val calls = KoinJavaComponent.get<OkHttpClient>(OkHttpClient::class.java).dispatcher
    return idleUntil { calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
}
