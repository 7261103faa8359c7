/*
 * Exposes the vehicle feature's remote operations as suspend functions that each forward their
 * arguments unchanged to exactly one GetVehicleDataSource call, wrapped in executeSafely inherited
 * from ApiCallHelper. Every result therefore comes back as an ApiResult2 holding either a typed
 * model or Any. Reads cover cars, vehicles, brochures, filters, warranty popups and shared-VIN
 * members or requests, while writes post typed request bodies keyed by VIN. The repository itself
 * holds only the injected data source; the state manager goes straight to the superclass
 * constructor.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.GetVehicleDataSource
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.FilterModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.PostShareVinRequestModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.PostValidatePoliceNumberGetVehicle
import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinRequestModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel

class GetVehicleRepository(
    private val getVehicleDataSource: GetVehicleDataSource,
    stateManager: NetworkStateManager
) : ApiCallHelper(stateManager) {

    suspend fun fetchCarDetail(carId: Int): ApiResult2<CarDetailModel.Data> =
        executeSafely { getVehicleDataSource.detailCar(carId) }

    suspend fun fetchBrochure(vid: String, year: Int, lang: String): ApiResult2<Any> =
        executeSafely { getVehicleDataSource.getBrochure(vid, year, lang) }

    /**
     * Defaults ask for the first 100 cars (skip 0) with model "all" and no year filter; a caller
     * can still pass null for model to send no model value.
     */
    suspend fun fetchCars(
        limit: Int = 100,
        skip: Int = 0,
        model: String? = "all",
        year: String? = null
    ): ApiResult2<List<CarModel.Data>> =
        executeSafely { getVehicleDataSource.getCar(limit, skip, model, year) }

    suspend fun fetchDetailVinMember(
        vin: String,
        memberId: Int
    ): ApiResult2<ShareVinMemberModel.Data> =
        executeSafely { getVehicleDataSource.getDetailVinMember(vin, memberId) }

    suspend fun fetchFilterDialog(type: String): ApiResult2<FilterModel.Data> =
        executeSafely { getVehicleDataSource.getFilterDialogVehicleRevamp(type) }

    suspend fun fetchVinMemberList(
        vin: String,
        page: Int,
        size: Int,
        keyword: String?
    ): ApiResult2<List<ShareVinMemberModel.Data>> =
        executeSafely { getVehicleDataSource.getListVinMember(vin, page, size, keyword) }

    /**
     * Only page has no default; size falls back to 20 per page.
     */
    suspend fun fetchVinRequestList(
        vin: String,
        page: Int,
        size: Int = 20
    ): ApiResult2<List<ShareVinRequestModel.Data>> =
        executeSafely { getVehicleDataSource.getListVinRequest(vin, page, size) }

    suspend fun fetchPopupWarrantyButton(
        sessionToken: String,
        id: Int,
        key: String
    ): ApiResult2<Any> =
        executeSafely { getVehicleDataSource.getPopupWarrantyButton(sessionToken, id, key) }

    suspend fun fetchPopupWarrantyRemainder(vin: String): ApiResult2<List<WarrantyModel.DataWarranty>> =
        executeSafely { getVehicleDataSource.getPopupWarrantyRemainder(vin) }

    /**
     * Unlike fetchFilteredVehicles, which defaults to 50 rows from offset 0, this keyword search
     * defaults to 150 rows starting at skip 0.
     */
    suspend fun fetchVehicles(
        keyword: String,
        limit: Int = 150,
        skip: Int = 0
    ): ApiResult2<List<VehicleModel.Data>> =
        executeSafely { getVehicleDataSource.getVehicle(keyword, limit, skip) }

    /**
     * Empty strings for model, type and variant and null year or price bounds are forwarded
     * exactly as given; this method performs no range check such as minYear not exceeding maxYear.
     */
    suspend fun fetchFilteredVehicles(
        keyword: String,
        limit: Int = 50,
        offset: Int = 0,
        model: String = "",
        type: String = "",
        variant: String = "",
        minYear: Int? = null,
        maxYear: Int? = null,
        minPrice: Int? = null,
        maxPrice: Int? = null
    ): ApiResult2<List<VehicleModel.Data>> =
        executeSafely {
            // Arguments go positionally, so their order must match getVehicle2's parameters; since
            // the four bounds are all Int? and model, type and variant are all String, a swap
            // would still compile but send the wrong filters.
            getVehicleDataSource.getVehicle2(
                keyword, limit, offset, model, type, variant, minYear, maxYear, minPrice, maxPrice
            )
        }

    suspend fun fetchVehicleRtb(vpid: String): ApiResult2<List<VehicleModel.Data>> =
        executeSafely { getVehicleDataSource.getVehicleRTB(vpid) }

    /**
     * Approve and reject share the PostApproveRejectVin body type, so the chosen method, not the
     * body, decides which data source call is made.
     */
    suspend fun approveVinMember(
        vin: String,
        body: PostShareVinRequestModel.PostApproveRejectVin
    ): ApiResult2<Any> =
        executeSafely { getVehicleDataSource.postApproveVinMember(vin, body) }

    suspend fun deleteMember(
        vin: String,
        body: PostShareVinRequestModel.PostDeleteMember
    ): ApiResult2<Any> =
        executeSafely { getVehicleDataSource.postDeleteMember(vin, body) }

    suspend fun deleteVin(
        vin: String,
        body: PostShareVinRequestModel.DeleteVehicleRevamp
    ): ApiResult2<Any> =
        executeSafely { getVehicleDataSource.postDeleteVin(vin, body) }

    /**
     * Sends the engine-number body through the data source's postVinAdd and returns its
     * ResponseInputEngineModel.
     */
    suspend fun input_engine_number(
        vin: String,
        body: PostShareVinRequestModel.PostVinEngineNumber
    ): ApiResult2<ShareVinRequestModel.ResponseInputEngineModel> =
        executeSafely { getVehicleDataSource.postVinAdd(vin, body) }

    suspend fun rejectVinMember(
        vin: String,
        body: PostShareVinRequestModel.PostApproveRejectVin
    ): ApiResult2<Any> =
        executeSafely { getVehicleDataSource.postRejectVinMember(vin, body) }

    suspend fun requestVin(
        vin: String,
        body: PostShareVinRequestModel.PostRequestVin
    ): ApiResult2<ShareVinRequestModel.PostShareVinRequestModel> =
        executeSafely { getVehicleDataSource.postVinRequest(vin, body) }

    /**
     * Needs only the session token; no VIN, popup id or key is sent, unlike
     * fetchPopupWarrantyButton.
     */
    suspend fun skipAllPopupWarningButtons(sessionToken: String): ApiResult2<Any> =
        executeSafely { getVehicleDataSource.skipAllPopupWarrantyButton(sessionToken) }

    /**
     * Returns ApiResult2<Any>, so callers get no typed validation payload from this layer.
     */
    suspend fun checkPoliceNumber(
        vin: String,
        body: PostValidatePoliceNumberGetVehicle
    ): ApiResult2<Any> =
        executeSafely { getVehicleDataSource.validatePoliceNumber(vin, body) }
}
