/*
 * Function type with no arguments, called as f() to yield R.
 */
package unnamed

public interface ZeroArgFunction<R> : Function<R> {

    public operator fun invoke(): R
}
