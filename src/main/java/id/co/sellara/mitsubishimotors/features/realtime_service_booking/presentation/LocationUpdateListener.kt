/*
 * Turns a single location fix into a dealer suggestion request. The fix's coordinates are written
 * onto the activity, one of two request shapes is built from the activity's booking state, and the
 * request goes to the view model's getDealerSuggestions.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.location.Location
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbDealerSuggestionPostModule
import kotlinx.android.synthetic.main.activity_real_time_service_booking_add.*
import unnamed.LocationListener
import unnamed.getDealerSuggestions

internal class LocationUpdateListener(
    private val activity: RealTimeServiceBookingAddActivity,
    private val odometerValue: Int?
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        // Latitude and longitude are stored as text in the activity's contactName and
        // contactPhone, and those same fields then fill ContactName and ContactPhone in the
        // request.
        activity.contactName = location.latitude.toString()
        activity.contactPhone = location.longitude.toString()

        if (activity.contactName != "" && activity.contactPhone != "") {
            // The drop-off complaint text picks the branch that sends the model name and vehicle
            // type text with lead time "tinggal". Any other complaint sends both as null with
            // "tunggu".
            val suggestions = if (activity.complain == "Kendaraan Ditinggal / Drop Off Vehicle") {
                // Zero is treated as unset: selectedDateOdo 0 and odometerValue 0 become null, a
                // missing dealer id becomes 0, and selectedIsDealer "1" becomes 1 while the text
                // "null" becomes null.
                RtbDealerSuggestionPostModule(
                    ContactKm = if (activity.selectedDateOdo == 0) null else activity.selectedDateOdo,
                    DealerId = activity.selectedDealerId ?: 0,
                    ContactDate = activity.selectedCreateDate ?: "",
                    ContactTimeSlot = activity.selectedTime,
                    ContactleadTime = "tinggal",
                    ContactNamaModel = activity.selectedCarModel ?: "",
                    ContactTipeKendaraan = activity.tv_vehicle_type.text.toString(),
                    ContactName = activity.contactName ?: "",
                    ContactPhone = activity.contactPhone ?: "",
                    RepairLeadTime = if (odometerValue == 0) null else odometerValue,
                    isDealer = if (activity.selectedIsDealer != "null") activity.selectedIsDealer?.toInt() else null,
                    activity.selectedServiceType
                )
            } else {
                RtbDealerSuggestionPostModule(
                    ContactKm = if (activity.selectedDateOdo == 0) null else activity.selectedDateOdo,
                    DealerId = activity.selectedDealerId ?: 0,
                    ContactDate = activity.selectedCreateDate ?: "",
                    ContactTimeSlot = activity.selectedTime,
                    ContactleadTime = "tunggu",
                    ContactNamaModel = null,
                    ContactTipeKendaraan = null,
                    ContactName = activity.contactName ?: "",
                    ContactPhone = activity.contactPhone ?: "",
                    RepairLeadTime = if (odometerValue == 0) null else odometerValue,
                    isDealer = if (activity.selectedIsDealer != "null") activity.selectedIsDealer?.toInt() else null,
                    activity.selectedServiceType
                )
            }
            activity.viewModel.getDealerSuggestions(suggestions)
        } else {
            activity.showMessage("GPS Anda belum terdeteksi, silahkan mencoba mematikan dan menyalakan lagi location services/GPS anda")
        }
    }
}
