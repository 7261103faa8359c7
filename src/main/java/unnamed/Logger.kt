package unnamed

import android.util.Log

/**
 * The app's debug log on android.util.Log, tag "Logger". Messages may carry String.format arguments
 * (`Logger.log("value = %s", value)`).
 */
object Logger {
    private const val TAG = "Logger"

    private fun format(message: Any?, args: Array<out Any?>): String {
        val text = message?.toString() ?: "null"
        return if (args.isEmpty()) text else try {
            String.format(text, *args)
        } catch (e: java.util.IllegalFormatException) {
            text + " " + args.joinToString()
        }
    }

    fun log(message: Any?, vararg args: Any?) { Log.d(TAG, format(message, args)) }
    fun logd(message: Any?, vararg args: Any?) { Log.d(TAG, format(message, args)) }
    fun d(message: Any?, vararg args: Any?) { Log.d(TAG, format(message, args)) }
    fun debug(message: Any?, vararg args: Any?) { Log.d(TAG, format(message, args)) }
    fun verbose(message: Any?, vararg args: Any?) { Log.v(TAG, format(message, args)) }
    fun i(message: Any?, vararg args: Any?) { Log.i(TAG, format(message, args)) }
    fun info(message: Any?, vararg args: Any?) { Log.i(TAG, format(message, args)) }
    fun e(message: Any?, vararg args: Any?) { error(message, *args) }

    fun error(message: Any?, vararg args: Any?) {
        if (message is Throwable) Log.e(TAG, format(args.firstOrNull() ?: message.message, emptyArray()), message)
        else Log.e(TAG, format(message, args))
    }

    fun exception(t: Throwable?) { Log.e(TAG, t?.message, t) }
    fun logException(t: Throwable?) { Log.e(TAG, t?.message, t) }
    fun logError(t: Any?) { error(t) }

    /** Logs at an android.util.Log priority. */
    fun print(priority: Int, message: Any?, vararg args: Any?) { Log.println(priority, TAG, format(message, args)) }
}

/** Writes the message to the app's debug log. */
fun printLog(message: String?) = Logger.log(message)

/** Writes this text to the app's debug log: `"value $x".log()`. */
fun String.log() = Logger.log(this)

/** Writes the message to the app's debug log: `log("...")`. */
fun log(message: Any?) = Logger.log(message)
fun logDebug(message: Any?) = Logger.logd(message)
fun loge(message: Any?) = Logger.e(message)
