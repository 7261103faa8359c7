package unnamed

/** Location fixes and reverse geocoding: SmartLocation (io.nlopez.smartlocation), under the name the screens use. */
typealias LocationTracker = io.nlopez.smartlocation.SmartLocation

typealias LocationProvider = io.nlopez.smartlocation.SmartLocation

typealias LocationServices = io.nlopez.smartlocation.SmartLocation
