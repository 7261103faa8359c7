/*
 * Routes to the realtime-booking link through routeMiniLoyalty, passing true as its second
 * argument.
 */
package unnamed

suspend fun RealtimeBookingCoroutine(homeFragment: HomeFragment) {
    homeFragment.viewModel.routeMiniLoyalty(
        "sellara://realtimebooking",
        true
    )
}
