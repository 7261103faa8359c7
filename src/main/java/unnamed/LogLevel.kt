/*
 * Four log levels, declared in the order DEBUG, INFO, ERROR, NONE.
 */
package unnamed

enum class LogLevel {
    DEBUG,
    INFO,
    ERROR,
    NONE
}
