package unnamed

/**
 * invoke lets an instance be called like a function with no arguments.
 */
public interface ZeroArgFunction<R> : BaseFunction<R> {

    public operator fun invoke(): R
}
