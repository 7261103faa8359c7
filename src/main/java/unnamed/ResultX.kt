/*
 * Mutable record of one place result: address, geometry and optional identifiers.
 */
package unnamed

data class ResultX(
    var address_components: List<Any>,
    var formatted_address: String,
    var geometry: Geometry,
    var place_id: String?,
    var plus_code: PlusCode?,
    var types: List<String>?
)
