/*
 * Hands the activity's accessory list to the view model's selectAccessories.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import unnamed.selectAccessories

internal fun RealTimeServiceBookingAddActivity.selectAccessoriesCoroutine() {
    viewModel.selectAccessories(accessoryList)
}
