/*
 * Shares one lazily created cached thread pool and a Handler bound to the main looper.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object ThreadProvider {

    val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

    val mainHandler = Handler(Looper.getMainLooper())
}
