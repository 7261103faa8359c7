/*
 * Routes to the main test-drive link through the one-argument call to routeMiniLoyalty.
 */
package unnamed

suspend fun TestDriveNavigationCoroutine(homeFragment: HomeFragment) {
    homeFragment.viewModel.routeMiniLoyalty("sellara://testdrive?type=main")
}
