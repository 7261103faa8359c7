/*
 * Routes to the main vehicle link through the one-argument call to routeMiniLoyalty.
 */
package unnamed

suspend fun VehicleNavigationCoroutine(homeFragment: HomeFragment) {
    homeFragment.viewModel.routeMiniLoyalty("sellara://vehicle?type=main")
}
