package unnamed

import android.content.Context
import android.location.Address
import android.location.Location
import io.nlopez.smartlocation.SmartLocation

/**
 * The last known location and its reverse geocoding, as the USB-accessory emergency screen asks for them
 * (`from(context).lastLocation().completion().onSuccess { }`, `from(context).geocoder().fromLocation(location) { }`),
 * over SmartLocation.
 */
class LastLocationServices private constructor(private val context: Context) {
    companion object {
        fun from(context: Context) = LastLocationServices(context)
    }

    fun lastLocation() = LastLocationRequest(context)

    fun geocoder() = ReverseGeocoder(context)

    class LastLocationRequest(private val context: Context) {
        fun completion() = LocationResult(SmartLocation.with(context).location().lastLocation)
    }

    /** [onSuccess] runs at once with the location when there is one; without a known location nothing runs. */
    class LocationResult(private val location: Location?) {
        fun onSuccess(block: (Location) -> Unit): LocationResult {
            location?.let(block)
            return this
        }
    }

    class ReverseGeocoder(private val context: Context) {
        fun fromLocation(location: Location, block: (Location, List<Address>) -> Unit) =
            SmartLocation.with(context).geocoding().reverse(location) { original, results -> block(original, results.orEmpty()) }
    }
}
