/*
 * Mutable holder for one place result; every field is nullable and defaults to null, so an
 * instance can be built empty and filled field by field.
 */
package unnamed

data class PlaceResult(
    var business_status: String? = null,
    var geometry: Geometry? = null,
    var icon: String? = null,
    var name: String? = null,
    var opening_hours: OpeningHours? = null,
    var photos: List<Any>? = null,
    var place_id: String? = null,
    var plus_code: PlusCode? = null,
    var rating: Double? = null,
    var reference: String? = null,
    var scope: String? = null,
    var types: List<String>? = null,
    var user_ratings_total: Int? = null,
    var vicinity: String? = null
)
