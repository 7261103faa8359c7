package unnamed

// The vehicle repositories under the names their callers give them: VehicleModules hands VehicleRepository and
// GetVehicleRepository to the view models that take a VehicleApi, a CarRepository or a SharedRepository.
typealias VehicleApi = VehicleRepository
typealias SharedRepository = GetVehicleRepository
typealias PdiPktViewModel = VehiclePdiPktViewModel
