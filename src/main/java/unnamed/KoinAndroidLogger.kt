/*
 * Sends Koin messages at or above the configured level to Logcat under a fixed tag.
 */
package unnamed

import android.util.Log
import org.koin.core.logger.Level
import org.koin.core.logger.Logger

/**
 * Android specific Logger
 */
class KoinAndroidLogger(level: Level) : Logger(level) {
    override fun log(level: Level, msg: String) {
        val l = this.level
        // Levels compare in enum order: a configured INFO passes INFO and ERROR and drops DEBUG.
        if (l <= level) printMessage(msg, level)
    }

    fun printMessage(message: String, level: Level) {
        when (level) {
            Level.DEBUG -> Log.d(TAG, message)
            Level.INFO -> Log.i(TAG, message)
            Level.ERROR -> Log.e(TAG, message)
            else -> Log.e(TAG, message) // Fallback
        }
    }

    companion object {
        private const val TAG = "[Koin]"
    }
}
