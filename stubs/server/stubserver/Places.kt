// Stand-in for the outside services the chat screens call: Qiscus' initiate_chat (opens the customer's room and gives
// the identity token that the chat SDK stand-in logs in with) and Google's geocode / nearby-search JSON, answered from
// the seed's dealers (their names, addresses and coordinates).
package stubserver

import com.google.gson.JsonObject
import kotlin.math.cos
import kotlin.math.sqrt

object Places {
    private class Place(val name: String, val address: String, val lat: Double, val lng: Double)

    fun register(s: StubServer) = with(s) {
        val places = seed.getAsJsonArray("dealers").map { it.asJsonObject }.map {
            Place(it.get("name").asString, it.get("address").asString, it.get("latitude").asDouble, it.get("longitude").asDouble)
        }
        post("v2/qiscus/initiate_chat") { req ->
            val user = req.s("user_id")?.takeIf { it.isNotBlank() } ?: StubServer.bad("user_id is required")
            req.s("nonce")?.takeIf { it.isNotBlank() } ?: StubServer.bad("nonce is required")
            StubServer.ok(StubServer.obj(
                "identity_token" to "$user:${req.s("nonce")}",
                "customer_room" to StubServer.obj("room_id" to (user.lowercase().hashCode().toLong() and 0xffffffL).toString()),
            ))
        }
        get("maps/api/geocode/json") { req ->
            val latlng = req.q("latlng")?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }
            val found = when {
                // A latlng gives just the nearest dealer, however far away, where Google's reverse
                // geocoding returns street addresses at that point.
                latlng != null && latlng.size == 2 -> places.minByOrNull { distance(it, latlng[0], latlng[1]) }?.let { listOf(it) }.orEmpty()
                else -> {
                    val words = req.q("address")?.replace('+', ' ')?.lowercase()?.split(' ')?.filter { it.isNotBlank() }.orEmpty()
                    places.filter { p -> words.isNotEmpty() && words.all { "${p.name} ${p.address}".lowercase().contains(it) } }
                }
            }
            answer(found.map { JsonObject().apply { addProperty("formatted_address", it.address); add("geometry", geometry(it)) } })
        }
        get("maps/api/place/nearbysearch/json") { req ->
            val at = req.q("location")?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }
                ?: StubServer.bad("location is required")
            // Radius defaults to 1000 m here, though Google's Nearby Search rejects a request with
            // neither radius nor rankby=distance; every match comes in one page, without Google's
            // 20-result pages.
            val radius = req.q("radius")?.toDoubleOrNull() ?: 1000.0
            answer(places.filter { distance(it, at[0], at[1]) <= radius }.sortedBy { distance(it, at[0], at[1]) }.map {
                JsonObject().apply { addProperty("name", it.name); addProperty("vicinity", it.address); add("geometry", geometry(it)) }
            })
        }
    }

    private fun answer(results: List<JsonObject>) = StubServer.Resp(200, StubServer.obj(
        "results" to StubServer.arr(results), "status" to if (results.isEmpty()) "ZERO_RESULTS" else "OK"))

    private fun geometry(p: Place) = StubServer.obj("location" to StubServer.obj("lat" to p.lat, "lng" to p.lng))

    /** Metres, flat-earth approximation (fine at city scale). */
    private fun distance(p: Place, lat: Double, lng: Double): Double {
        val dy = (p.lat - lat) * 111_320.0
        val dx = (p.lng - lng) * 111_320.0 * cos(Math.toRadians(lat))
        return sqrt(dx * dx + dy * dy)
    }
}
