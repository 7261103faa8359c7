/*
 * Creates a Handler on a given Looper, asynchronous where the platform allows, and at load time
 * wraps one on the main looper as a coroutine dispatcher.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object ChoreographerHolder {

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Builds the main-thread dispatcher on an async handler; a failure leaves it null.
        val mainDispatcher: HandlerDispatcher? = runCatching {
            createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
        }.getOrNull()
    }

    @VisibleForTesting
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        // A plain handler is returned when async is not requested or below API 16; from API 28 the
        // createAsync factory is called by reflection, and between those the hidden three-argument
        // constructor is used with async true.
        if (!async || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return Handler(looper)
        }

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            method.invoke(null, looper) as Handler
        } else {
            try {
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                // A null callback sends messages to the handler's own handleMessage; reflection
                // failures other than a missing constructor are not caught here.
                constructor.newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // The hidden async constructor is missing: fall back to a plain handler.
                Handler(looper)
            }
        }
    }
}
