/*
 * Declares a five-argument function type that takes its inputs contravariantly and returns its
 * result covariantly.
 */
package unnamed

interface Function5<in P1, in P2, in P3, in P4, in P5, out R> : Function<R>
