/*
 * Declares an abstract job that also serves as a one-argument handler taking an optional cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")
package unnamed

public abstract class CancelHandler : BaseJob(), Function1<Throwable?, Unit> {

    public abstract fun invoke2(cause: Throwable?)

}
