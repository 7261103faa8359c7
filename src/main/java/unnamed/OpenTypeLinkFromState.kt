/*
 * Suspends while the view model routes the given link.
 */
package unnamed

suspend fun openTypeLinkFromState(fragment: HomeFragment, linkKey2: String) {
    fragment.viewModel.routeMiniLoyalty(linkKey2)
}
