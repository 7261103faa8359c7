/*
 * Stateless singleton: loadPage returns itself for any page number.
 */
package unnamed

object EmptyIterable : TypedIterable<Nothing>, PagedSource<Nothing> {

    override fun loadPage(page: Int) = this

    override fun iterator() = EmptyIteratorSource.instance

}
