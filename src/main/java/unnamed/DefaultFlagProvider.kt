package unnamed

/**
 * Adds nothing beyond the TaskQueue constructed with false.
 */
class DefaultFlagProvider : TaskQueue<TimedTask>(false)
