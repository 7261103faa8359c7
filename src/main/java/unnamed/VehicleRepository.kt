/*
 * Exposes vehicle operations by forwarding each request unchanged to the injected
 * VehicleDataSource. Every method except downloadPDF runs that call inside executeSafely,
 * inherited from ApiCallHelper, and returns the reply wrapped in ApiResult2 instead of raw. Data
 * therefore flows from the caller, through this repository, to the data source and back. The class
 * holds no state beyond its two constructor dependencies, so its methods need no particular call
 * order.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehiclePdiPktModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesPopUpDataModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehcle
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehicleRevamp
import id.co.sellara.mitsubishimotors.features.vehicle.model.OwnerManual
import id.co.sellara.mitsubishimotors.features.vehicle.model.PDIPKTVinModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.ParamsConfirmVehicle
import id.co.sellara.mitsubishimotors.features.vehicle.model.PostDownloadAfterSles
import id.co.sellara.mitsubishimotors.features.vehicle.model.PostValidatePoliceNumber
import id.co.sellara.mitsubishimotors.features.vehicle.model.SearchVINModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.SearchVINResultModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclePackageModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleResponseModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.WelcomeNoteVehicleModel
import id.co.sellara.mitsubishimotors.features.vehicle.source.VehicleDataSource
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * networkStateManager is not kept as a property here. It is only handed to the ApiCallHelper
 * constructor, so any use of it happens inside the inherited helper code.
 */
class VehicleRepository(private val dataSource: VehicleDataSource, networkStateManager: NetworkStateManager) : ApiCallHelper(networkStateManager) {

    /**
     * Here careType is a String, while many other methods take it as an Int. Each method passes
     * the value on in the type its data source counterpart accepts, with no conversion in between.
     */
    suspend fun searchVIN2(careType: String, body: SearchVINModel)
            : ApiResult2<SearchVINResultModel> = executeSafely {
        dataSource.searchVIN(careType, body)
    }

    suspend fun getPackageInformation2(vehicleId: String, careType: Int)
            : ApiResult2<VehiclePackageModel.Data> = executeSafely {
        dataSource.getPackageInformation(vehicleId, careType)
    }

    suspend fun activateWarranty2(vehicleId: String, params: Map<String, RequestBody?>, image: MultipartBody.Part?)
            : ApiResult2<Any?> = executeSafely {
        // Entries in params may hold null values and image may be null. Both are forwarded
        // untouched, so building the multipart fields is left to the caller.
        dataSource.activateWarranty(vehicleId, params, image)
    }

    suspend fun addEditVehicle2(vehicleId: String, body: Map<String, RequestBody>, image: MultipartBody.Part?)
            : ApiResult2<VehicleResponseModel> = executeSafely {
        // Unlike activateWarranty2, the map values here must be non-null RequestBody instances,
        // and the same vehicleId-plus-multipart shape is passed straight through.
        dataSource.addEditVehicle(vehicleId, body, image)
    }

    suspend fun getOwnerManualByNameYear2(vehicleId: String, careType: Int, modelName: String): ApiResult2<List<OwnerManual.Data>> = executeSafely {
        dataSource.getOwnerManualByNameYear(vehicleId, careType, modelName)
    }

    suspend fun getServiceBooklet2(category: Int, vehicleId: String, careType: String) = executeSafely {
        // No return type is declared, so it is inferred from executeSafely and the data source
        // method's return type. Changing getServiceBooklet in the data source silently changes
        // this public signature, and the same holds for the other undeclared ones below.
        dataSource.getServiceBooklet(category, vehicleId, careType)
    }

    suspend fun getDigitalDocument2(vehicleId: String, careType: Int) = executeSafely {
        dataSource.getDigitalDocument(vehicleId, careType)
    }

    suspend fun sendDownloadAudioManualToEmail2(vehicleId: String, body: OwnerManual.DigitalDocumentPost): ApiResult2<ResponseBody?> = executeSafely {
        dataSource.sendDownloadAudioManualToEmailV2(vehicleId, body)
    }

    suspend fun sendOwnerManualVehicleIdToEmail2(vehiclId: String, careType: Int): ApiResult2<ResponseBody?> = executeSafely {
        dataSource.sendOwnerManualVehicleIdToEmail(vehiclId, careType)
    }

    suspend fun getInsuranceBenefit2(vehicleId: String, careType: Int) = executeSafely {
        dataSource.getInsuranceBenefit(vehicleId, careType)
    }

    suspend fun getVehicleHistory2(pageCode: String, vehicleId: String): ApiResult2<List<VehicleHistoryModel.Data>> = executeSafely {
        dataSource.getDetailVehicleServiceHistory(pageCode, vehicleId)
    }

    suspend fun refreshServiceBooking(vehicleId: String) = executeSafely {
        dataSource.apiServiceBookingRefresh(vehicleId)
    }

    suspend fun getDetailVehicleRevamp2(vehicleId: String, careType: Int)
            : ApiResult2<VehicleDetailModel.Data> = executeSafely {
        dataSource.getDetailVehicleRevamp(vehicleId, careType)
    }

    suspend fun getWelcomeNote2(vehicleId: String): ApiResult2<List<WelcomeNoteVehicleModel>> = executeSafely {
        // The second argument is fixed, so this method only ever requests welcome notes for that
        // one context, and callers cannot pick another.
        dataSource.getWelcomeNote(vehicleId, "After-Add-Vehicle")
    }

    suspend fun deleteVehicleRevamp2(vehicleId: String, body: DeleteVehicleRevamp?)
            : ApiResult2<Any?> = executeSafely {
        // Identifies the vehicle by vehicleId, and body may be null and is passed on as given.
        dataSource.deleteVehicleRevamp(vehicleId, body)
    }

    suspend fun getAfterSalesPopup2(vehicleId: String, featureName: String): ApiResult2<AfterSalesPopUpDataModel> = executeSafely {
        dataSource.getAfterSalesPopup(vehicleId, featureName)
    }

    suspend fun getAfterSales2(vehicleId: String, careType: Int) = executeSafely {
        dataSource.getAfterSales(vehicleId, careType)
    }

    suspend fun getInfographic2(vinCode: String, careType: Int) = executeSafely {
        dataSource.getInfographic(vinCode, careType)
    }

    //PDI
    suspend fun getPDIFile2(vehicleId: String, data: PDIPKTVinModel?): ApiResult2<VehiclePdiPktModel.Data> = executeSafely {
        dataSource.getPDIFile(vehicleId, data)
    }

    //PKT
    suspend fun getPKTFile2(vehicleId: String?, data: PDIPKTVinModel?): ApiResult2<VehiclePdiPktModel.Data> = executeSafely {
        // Unlike getPDIFile2, vehicleId may be null here. It is passed on as is, and both calls
        // yield the same VehiclePdiPktModel.Data payload type.
        dataSource.getPKTFile(vehicleId, data)
    }

    suspend fun deleteVehicle2(careType: String?, body: DeleteVehcle?)
            : ApiResult2<Any?> = executeSafely {
        // Takes no vehicleId, unlike deleteVehicle2's revamp counterpart, so anything that selects
        // the vehicle must travel in careType or body.
        dataSource.deleteVehicle(careType, body)
    }

    suspend fun confirmMyVehicle2(careType: String?, body: ParamsConfirmVehicle?)
            : ApiResult2<CarDetailModel.Data?> = executeSafely {
        // The payload type is nullable, so callers must handle a result that carries null data as
        // well as one with a CarDetailModel.Data.
        dataSource.confirmMyVehicle(careType, body)
    }

    ////////////////////////////////////// Validate Police Number //////////////////////////////////
    suspend fun validatePoliceNumber2(vehicleId: String?, body: PostValidatePoliceNumber?)
            : ApiResult2<Any?> = executeSafely {
        dataSource.validatePoliceNumber(vehicleId, body)
    }

    ///////////////////////////////////// uploadfile batchinput /////////////////////////////////
    suspend fun apiUploadBatchInput(careType: String?, file: MultipartBody.Part?)
            : ApiResult2<ResponseBody?> = executeSafely {
        // file may be null and is still sent on. Any check that a file was chosen has to happen
        // before this call.
        dataSource.uploadBatchInput(careType, file)
    }

    suspend fun setOwnerBeforeDeleteVin2(vehicleId: String, body: DeleteVehicleRevamp?)
            : ApiResult2<VehiclePdiPktModel.Data?> = executeSafely {
        // Takes the same arguments as deleteVehicleRevamp2 but calls a different data source
        // method, and returns a nullable VehiclePdiPktModel.Data instead of Any?.
        dataSource.setOwnerBeforeDeleteVin(vehicleId, body)
    }

    suspend fun sendOwnerManualToEmail2(vehicleId: String?, careType: Int)
            : ApiResult2<ResponseBody?> = executeSafely {
        // Differs from sendOwnerManualVehicleIdToEmail2 in accepting a null vehicleId and in the
        // data source method it reaches.
        dataSource.sendOwnerManualToEmail(vehicleId, careType)
    }

    suspend fun sendServiceBookletToEmail2(
        vehicleId: String?,
        careType: Int
    )
            : ApiResult2<ResponseBody?> = executeSafely {
        dataSource.sendServiceBookletToEmail(vehicleId, careType)
    }

    suspend fun smartPackageSendToEmail2(vehicleId: String?, careName: String, careType: Int)
            : ApiResult2<ResponseBody?> = executeSafely {
        dataSource.sendSmartPackageToEmail(vehicleId, careName, careType)
    }

    suspend fun sendDownloadAfterSales2(vehicleId: String?, body: PostDownloadAfterSles?)
            : ApiResult2<ResponseBody?> = executeSafely {
        dataSource.sendDownloadAfterSales(vehicleId, body)
    }

    /**
     * This is not wrapped in executeSafely, so it returns the raw ResponseBody. Anything thrown by
     * dataSource.downloadPDF reaches the caller directly, and a null pdfUrl is passed on
     * unchecked.
     */
    suspend fun downloadPDF(pdfUrl: String?): ResponseBody {
        return dataSource.downloadPDF(pdfUrl)
    }

    suspend fun sendServiceBookletVehicleIdToEmail2(
        vehicleId: String?,
        careType: Int,
    )
            : ApiResult2<ResponseBody?> = executeSafely {
        // Takes the same arguments as sendServiceBookletToEmail2 but is routed to
        // sendServiceBookletVehicleIdToEmail on the data source.
        dataSource.sendServiceBookletVehicleIdToEmail(vehicleId, careType)
    }
}
