// Stand-in for the MoEngage SDK's internal logger (static print/log/error calls with MoEngage's levels:
// 1 error, 2 warning, 3 info, 4 debug, 5 verbose), writing to Logcat; the app's screens log through it too.
package unnamed

import android.util.Log

class AppLogger {
    companion object {
        private const val TAG = "MoEngage"

        fun print(level: Int = 5, throwable: Throwable? = null, message: () -> String) {
            val priority = when (level) { 1 -> Log.ERROR; 2 -> Log.WARN; 3 -> Log.INFO; 4 -> Log.DEBUG; else -> Log.VERBOSE }
            Log.println(priority, TAG, message() + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
        }

        fun log(level: Int, throwable: Throwable? = null, message: () -> String) = print(level, throwable, message)
        fun log(message: String) = print(5) { message }
        fun error(message: () -> String) = print(1, null, message)
    }
}
