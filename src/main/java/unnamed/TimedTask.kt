/*
 * Runnable base with a mutable submitTime (default 0) and dispatcher.
 */
package unnamed

abstract class TimedTask(
    @JvmField var submitTime: Long = 0,
    var dispatcher: Refreshable = RefreshableDefaults.instance
) : Runnable
