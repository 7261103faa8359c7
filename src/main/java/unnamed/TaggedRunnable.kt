/*
 * Pairs a Runnable with a tag string and an enabled flag.
 */
package unnamed

public class TaggedRunnable(
    internal val tag: String,
    internal val enabled: Boolean,
    internal val runnable: Runnable
)
