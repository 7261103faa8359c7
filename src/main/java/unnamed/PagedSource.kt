/*
 * An iterable source that can also return the items of a given page.
 */
package unnamed

interface PagedSource<T> : TypedIterable<T> {
    fun loadPage(page:Int): TypedIterable<T>
}
