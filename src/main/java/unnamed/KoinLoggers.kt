package unnamed

import org.koin.core.logger.Level
import org.koin.core.logger.Logger

/**
 * Koin's logger that prints each message at or above its level to standard output (Koin's PrintLogger, which is
 * final), as the base of SimpleLogger.
 */
open class BaseLogger(level: Level = Level.INFO) : Logger(level) {
    override fun log(level: Level, msg: String) {
        if (this.level <= level) println("[$level] [Koin] $msg")
    }
}
