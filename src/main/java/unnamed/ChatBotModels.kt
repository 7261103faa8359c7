package unnamed

import android.os.Handler
import android.os.Looper
import rx.Scheduler
import rx.schedulers.Schedulers

/** The chat session that initiate_chat opens: the identity token to log in with and the customer's room. */
data class RoomIdPayload(val identityToken: String, val roomId: String?)

/** The kinds of message the chat room sends. */
enum class MessageType { TextType, PostbackType, LocationType, FileType2 }

/** Google geocode answer: its results. */
data class LocationSearchResponse(val results: List<GeocodeResult>?)

data class GeocodeResult(
    val formatted_address: String?,
    val geometry: Geometry?
) {
    data class Geometry(val location: LatLngLiteral?)
    data class LatLngLiteral(val lat: Double, val lng: Double)
}

/* A place of a nearby search, as the location list shows it: PlaceResult, in PlaceResult.kt. */

/** A point for the map pin. */
data class MapLocation(val lat: Double, val lng: Double) {
    val latitude: Double get() = lat
    val longitude: Double get() = lng
}

/** Chat bot keys: the text that opens a conversation with the bot (also hidden from the list), and the restart command. */
object PrefKeys {
    fun getInitialPathPrefix(): String = "/start"
    fun getRestartKey(): String = "/restart"
}

/** Background scheduler for the chat calls. */
object SchedulerProvider {
    fun io(): Scheduler = Schedulers.io()
}

/** Main-thread scheduler. */
object UiSchedulerProvider {
    private val main = Handler(Looper.getMainLooper())
    fun ui(): Scheduler = Schedulers.from { main.post(it) }
}
