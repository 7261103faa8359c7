package unnamed

public abstract class CancelHandler : BaseJob(), Function1<Throwable?, Unit> {

    /**
     * Subclasses implement both this and invoke from Function1.
     */
    public abstract fun invoke2(cause: Throwable?)

}
