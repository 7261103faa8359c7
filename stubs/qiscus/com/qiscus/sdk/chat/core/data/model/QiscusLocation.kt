// Stand-in for the Qiscus chat SDK's location model (not served); u/v/w/x/q are the minified setters the app calls.
package com.qiscus.sdk.chat.core.data.model

class QiscusLocation {
    var latitude = 0.0
    var longitude = 0.0
    var name: String? = null
    var address: String? = null
    var thumbnailUrl: String? = null

    fun u(latitude: Double) { this.latitude = latitude }
    fun v(longitude: Double) { this.longitude = longitude }
    fun w(name: String?) { this.name = name }
    fun x(address: String?) { this.address = address }
    fun q(thumbnailUrl: String?) { this.thumbnailUrl = thumbnailUrl }

    /** The map link that a location message carries ("...?q=lat,lng"). */
    val mapUrl: String get() = "http://maps.google.com/?q=$latitude,$longitude"
}
