package unnamed

// The vehicle repositories under the names their callers give them: VehicleModules hands VehicleRepository and
// GetVehicleRepository to the view models that take a VehicleApi, a CarRepository or a SharedRepository.
typealias VehicleApi = VehicleRepository
typealias SharedRepository = GetVehicleRepository
typealias PdiPktViewModel = VehiclePdiPktViewModel
// The vehicle view model under the name the warranty, owner-manual and service-booklet screens give it.
typealias VehicleInsuranceViewModel = VehicleViewModel
// The vehicle repository, which the PDI/PKT screen resolves through Koin under this name.
typealias InjectedDependency = VehicleRepository
// The share-VIN view model (members, requests, approve/reject) under the name the VIN dialogs give it.
typealias VinMemberViewModel = HomeViewModel
