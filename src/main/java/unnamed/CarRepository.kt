package unnamed

/** The vehicle repository under the name the splash screen and some view models use. */
typealias CarRepository = GetVehicleRepository
