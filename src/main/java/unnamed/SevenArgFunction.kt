/*
 * Function type marker with seven parameter types and result R; it declares no invoke.
 */
package unnamed

public interface SevenArgFunction<P1, P2, P3, P4, P5, P6, P7, R> : Function<R>
