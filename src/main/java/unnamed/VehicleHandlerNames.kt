package unnamed

import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getvehicle.model.FilterModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.QuestionnaireModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehicleRevamp
import id.co.sellara.mitsubishimotors.features.vehicle.model.OwnerManual
import id.co.sellara.mitsubishimotors.features.vehicle.model.Sales
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclePackageModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclepostModel
import okhttp3.MultipartBody

/*
 * The names that the result handlers (Handler and Callback files) of the vehicle and real-time booking view models
 * call, joined to the members of the view models in the build (handlers part).
 */

/** The one-off events the screens show (messages, errors, session end): the view model's errorEvent. */
val VehicleViewModel.scope: SingleLiveEvent<ResultEvent> get() = errorEvent

/** The sales consultants held for the vehicle being saved (filled from the form's arguments or the detail). */
val VehicleViewModel.listSales: List<Sales> get() = salesList
val VehicleViewModel.salesListOf: List<Sales> get() = salesList

val VehicleViewModel.vehicleRepo: GetVehicleRepository get() = getVehicleRepository

/** The result of a send-to-e-mail request. */
val VehicleViewModel.emailResultMutable: MutableLiveData<Resource<String>> get() = sendEmailMutable

val VehicleViewModel.ownerManualDataMutable: MutableLiveData<OwnerManual.Data> get() = ownerManualMutable

/* The filter and package results, whose success may carry no data. */
@Suppress("UNCHECKED_CAST")
val VehicleViewModel.filterMutable: MutableLiveData<Resource<FilterModel.Data?>>
    get() = _filterMutable as MutableLiveData<Resource<FilterModel.Data?>>

@Suppress("UNCHECKED_CAST")
val VehicleViewModel.packageInfoMutable: MutableLiveData<Resource<VehiclePackageModel.Data?>>
    get() = packageMutable as MutableLiveData<Resource<VehiclePackageModel.Data?>>

/** A loaded result, under the name the package handler calls it by. */
typealias ResourceSuccess<T> = Resource.ResourceSuccess<T>

fun VehicleViewModel.setUserVehicleId(vehicleId: Int) {
    userVehicleId = vehicleId
}

/* The detail's loaders, under the names the detail handlers call. */
suspend fun VehicleViewModel.invokeInsuranceBenefit(vehicleId: Int) = getInsuranceBenefit(vehicleId)
suspend fun VehicleViewModel.invokeDigitalDocument(vehicleId: Int) = getDigitalDocument(vehicleId)
suspend fun VehicleViewModel.invokePackageInfo(vehicleId: Int) = getPackageInformation(vehicleId)

/** Saves the vehicle once its plate number is accepted. */
suspend fun VehicleViewModel.updateVehicle(vehicle: VehiclepostModel, photoPath: String?) = onUpdateAdd(vehicle, photoPath)

/** Deletes the vehicle once its owner is set. */
suspend fun VehicleViewModel.setOwnerDelete(data: DeleteVehicleRevamp) = deleteVehicleRevamp(data)

/** The questionnaire sent back after a booking's QR code is scanned. */
val RealtimeBookingViewModel.questionnaireEvent: SingleLiveEvent<QuestionnaireModel> get() = questionnaireResultLiveEvent

/** The batch upload of a vehicle spreadsheet (vehicle/batch-input), under the name UploadBatchInputCoroutine calls. */
suspend fun VehicleRepository.uploadBatchInput2(token: String, file: MultipartBody.Part) = apiUploadBatchInput(token, file)
