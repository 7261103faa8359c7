/*
 * Routes to the main service-booking link through routeMiniLoyalty, passing true as its second
 * argument.
 */
package unnamed

suspend fun ServiceBookingCoroutine(homeFragment: HomeFragment) {
    homeFragment.viewModel.routeMiniLoyalty(
        "sellara://servicebooking?type=main",
        true
    )
}
