package unnamed

/* Parts of a Google places result that PlaceResult (PlaceResult.kt) holds (handlers part). */

/** Whether the place is open now. */
data class OpeningHours(var open_now: Boolean? = null)
