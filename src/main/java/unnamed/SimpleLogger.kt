/*
 * An open, concrete BaseLogger with no members of its own.
 */
package unnamed

open class SimpleLogger(
) : BaseLogger()
