package unnamed

import android.content.Context
import android.location.Geocoder
import java.util.Locale

/** Addresses of points on the map. */
object LocationHelper {
    /** The first address line the geocoder gives for the point, or an empty text when it finds none. */
    @Suppress("DEPRECATION")
    fun getAddress(latitude: Double, longitude: Double, context: Context): String = try {
        Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
            ?.firstOrNull()?.getAddressLine(0) ?: ""
    } catch (e: Exception) {
        Logger.error(e)
        ""
    }
}
