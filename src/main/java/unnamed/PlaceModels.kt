package unnamed

/* Parts of a Google geocode result that ResultX holds. */

/** The place's location: the geometry the geocode answers carry. */
typealias Geometry = GeocodeResult.Geometry

/** The place's plus code. */
data class PlusCode(var compound_code: String? = null, var global_code: String? = null)
