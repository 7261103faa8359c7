/*
 * Function object that asks SmartLocation for one location fix and passes it, with the same
 * activity and odometer value, to LocationUpdateListener.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import io.nlopez.smartlocation.SmartLocation

internal class DealerSuggestionRunnable(
    private val activity: RealTimeServiceBookingAddActivity,
    private val odometerValue: Int?
) : () -> Unit {
    override fun invoke() {
        val loc = SmartLocation.with(activity)
        loc.location()
            .oneFix()
            .start(LocationUpdateListener(activity, odometerValue))
    }
}
