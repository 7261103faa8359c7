// Stand-in for the MoEngage SDK's static logger calls (Logger.print { }, Logger.log(level, throwable) { }) that the SDK
// mirror copies make on Logger: the app's Logger object takes them through these extensions and writes them with AppLogger.
package unnamed

fun Logger.print(level: Int = 5, throwable: Throwable? = null, message: () -> String) =
    AppLogger.print(level, throwable, message)

fun Logger.log(level: Int, throwable: Throwable? = null, message: () -> String) =
    AppLogger.print(level, throwable, message)
