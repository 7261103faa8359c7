package id.co.sellara.mitsubishimotors.features.vehicle.viewmodel

/** The vehicle view model under the package its result callbacks import it from. */
typealias VehicleViewModel = unnamed.VehicleViewModel
