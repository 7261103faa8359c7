/*
 * Routes to the spktracker link through the one-argument call to routeMiniLoyalty.
 */
package unnamed

suspend fun SpkTrackerCoroutine(homeFragment: HomeFragment) {
    homeFragment.viewModel.routeMiniLoyalty("sellara://spktracker")
}
