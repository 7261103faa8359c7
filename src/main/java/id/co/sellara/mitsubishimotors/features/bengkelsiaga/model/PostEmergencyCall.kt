/*
 * Body for the call-us endpoint, with preset flag and c values.
 */
package id.co.sellara.mitsubishimotors.features.bengkelsiaga.model

data class PostEmergencyCall(
    val flag: String = "apps",
    val c: String = "YOUR_CLIENT_KEY"
)
