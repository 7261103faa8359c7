package unnamed

/**
 * Represents a function with six parameters.
 *
 * @param P1 type of the first parameter of the function
 * @param P2 type of the second parameter of the function
 * @param P3 type of the third parameter of the function
 * @param P4 type of the fourth parameter of the function
 * @param P5 type of the fifth parameter of the function
 * @param P6 type of the sixth parameter of the function
 * @param R type of the return value of the function
 */
public interface HexaFunction<P1, P2, P3, P4, P5, P6, R> : Function<R>
