/*
 * One schedule row: an Int icon, a name and a time.
 */
package id.co.sellara.mitsubishimotors.features.ramadhan.model

data class JadwalSholat(
        val icon: Int,
        val name: String,
        val time: String
)
