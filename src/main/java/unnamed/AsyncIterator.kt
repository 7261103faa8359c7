/*
 * Iterator contract whose hasNext can suspend while next returns synchronously.
 */
package unnamed

public interface AsyncIterator<out E> {

    public suspend operator fun hasNext(): Boolean

    public operator fun next(): E
}
