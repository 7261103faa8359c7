/*
 * Hands the activity's repair module list to the view model's selectRepairItems.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import unnamed.selectRepairItems

internal fun RealTimeServiceBookingAddActivity.selectRecommendationCoroutine() {
    viewModel.selectRepairItems(repairModuleList)
}
