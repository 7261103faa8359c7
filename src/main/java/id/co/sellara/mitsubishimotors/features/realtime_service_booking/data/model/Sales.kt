/*
 * Holds an id and a name, both required and non-null.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class Sales(val id:Int,
                 val name:String)
