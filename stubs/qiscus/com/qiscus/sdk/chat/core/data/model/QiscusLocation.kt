// Stand-in for the Qiscus chat SDK's location model (not served).
package com.qiscus.sdk.chat.core.data.model

class QiscusLocation {
    var latitude = 0.0
    var longitude = 0.0
    var name: String? = null
    var address: String? = null
    var thumbnailUrl: String? = null

    /** The map link that a location message carries ("...?q=lat,lng"). */
    val mapUrl: String get() = "http://maps.google.com/?q=$latitude,$longitude"
}
