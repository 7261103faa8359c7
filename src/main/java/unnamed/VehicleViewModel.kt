/*
 * Holds the state behind the vehicle screens: vehicle lists, detail, after-sales, documents, VIN
 * sharing, email sends, downloads and add/edit. Each state is a read-only LiveData over an
 * internal MutableLiveData, and the handler classes and download tasks that receive this ViewModel
 * can post to it too. Suspend methods run in the caller's coroutine, while the others start their
 * own with launch. Most read the session token, directly or through runWithToken, and send the
 * repository result through success and error callbacks that post to the matching LiveData. Write
 * requests carry a salt string that toSaltString builds from key/value pairs mirroring the sent
 * fields. getDetailVehicleV2 records userVehicleId, which the email methods read later, so a
 * detail load should come before them.
 */
package unnamed

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.FilterModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.PostShareVinRequestModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesDataModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesPopUpDataModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehcle
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehicleRevamp
import id.co.sellara.mitsubishimotors.features.vehicle.model.InsuranceBenefitModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.OwnerManual
import id.co.sellara.mitsubishimotors.features.vehicle.model.PostDownloadAfterSles
import id.co.sellara.mitsubishimotors.features.vehicle.model.PostValidatePoliceNumber
import id.co.sellara.mitsubishimotors.features.vehicle.model.Sales
import id.co.sellara.mitsubishimotors.features.vehicle.model.ServiceBooklet
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDigitalDocumentModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleInfographicModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclePackageModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclepostModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.WelcomeNoteVehicleModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The super class receives the session token as it is at construction. Many methods below read
 * CachePrefs.instance.sessionToken again on each call instead, so they see a token that changed
 * after this ViewModel was built.
 */
class VehicleViewModel(
    internal val getVehicleRepository: GetVehicleRepository,
    internal val repository: VehicleRepository
) : SessionViewModel(CachePrefs.instance.sessionToken, CachePrefs.instance) {

    var currentPage = 0
    /**
     * Both getVehicle and getVehicle2 post here, and each success replaces the whole list, so
     * whichever fetch finishes last decides what observers see.
     */
    internal val vehiclesMutable = MutableLiveData<List<VehicleModel.Data>>()
    val vehicles: LiveData<List<VehicleModel.Data>> = vehiclesMutable

    internal val vehicleHistoryMutable = MutableLiveData<List<VehicleHistoryModel.Data>>()
    val vehicleHistory: LiveData<List<VehicleHistoryModel.Data>> = vehicleHistoryMutable


    var carId : Int? = null
    var brandId: Int? = null
    var inspectionId: Int? = null
    var ownerId: Int? = null
    var workshopId: Int? = null

    var packageId: Int? = null
    var variantId: Int? = null
    var serviceId: Int? = null
    var selectedPosition : Int = 0

    internal val vehicleDetailMutable = MutableLiveData<VehicleDetailModel.Data>()
    val vehicleDetail: LiveData<VehicleDetailModel.Data> = vehicleDetailMutable

    /**
     * GotoSales carries the held sales as JSON and the saved vehicle id as a string, posted after a
     * successful add or edit.
     */
    sealed class GotoSalesState {

        object Empty : GotoSalesState()

        data class GotoSales(val sales: String, val dataId: String) : GotoSalesState()

    }

    internal val gotoSalesStateMutable = MutableLiveData<GotoSalesState>()
    val gotoSalesState: LiveData<GotoSalesState> = gotoSalesStateMutable


    internal val carModelsMutable = MutableLiveData<List<CarModel.Data>>()
    val carModels: LiveData<List<CarModel.Data>> = carModelsMutable
    /**
     * Rebuilt by getDetailVehicleV2 from the detail's sales entries. It is then serialised into
     * GotoSales as JSON after an add or edit.
     */
    internal val salesList = mutableListOf<Sales>()

    /**
     * Clears the list before copying, so the new content fully replaces the old. Passing salesList
     * itself would empty it, because clear runs before addAll reads the argument.
     */
    fun setSalesList(newList: List<Sales>) {
        salesList.clear()
        salesList.addAll(newList)
    }

    internal val loadingMutable = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingMutable

    // sub-folder of the public downloads directory
    private val folderPath = "/mitsubishi/"

    internal val downloadedFileMutable = MutableLiveData<File>()
    val downloadedFile: LiveData<File> = downloadedFileMutable
    internal val fileMutable = MutableLiveData<File>()
    val file: LiveData<File> = fileMutable

    internal val ownerManualMutable = MutableLiveData<OwnerManual.Data>()
    val ownerManual: LiveData<OwnerManual.Data> = ownerManualMutable

    internal var popupLoadingMutable = MutableLiveData<Boolean>()
    val popupLoading: LiveData<Boolean> = popupLoadingMutable

    /**
     * sendToEmail posts its response message here, so this stream carries a server message rather
     * than a VIN whenever that method runs.
     */
    internal var vinMutable = MutableLiveData<String>()
    val vin: LiveData<String> = vinMutable
    /**
     * sendServiceBookletEmail posts its response message here, not a screen title.
     */
    internal var titleMutable = MutableLiveData<String>()
    val title: LiveData<String> = titleMutable

    sealed class WelcomeNoteState{
        object Loading : WelcomeNoteState()
        data class Success(val data: List<WelcomeNoteVehicleModel>?) : WelcomeNoteState()
    }

    internal val welcomeNoteStateMutable = MutableLiveData<WelcomeNoteState>()
    val welcomeNoteState: LiveData<WelcomeNoteState> = welcomeNoteStateMutable

    sealed class ServiceBookletState{
        object Loading : ServiceBookletState()
        data class Error(val error: String) : ServiceBookletState()
        data class Success(val data: List<ServiceBooklet>) : ServiceBookletState()
    }

    internal val serviceBookletStateMutable = MutableLiveData<ServiceBookletState>()
    val serviceBookletState: LiveData<ServiceBookletState> = serviceBookletStateMutable

    internal val _aftersales = MutableLiveData<Resource<AfterSalesDataModel>>()
    val afterSales: LiveData<Resource<AfterSalesDataModel>> = _aftersales
    /**
     * This is only another name for _aftersales. getAfterSales, sendDownloadAfterSales and
     * anything using the alias all post to the one stream that afterSales exposes.
     */
    internal val afterSalesMutable get() = _aftersales

    internal val afterSalesPopupMutable = MutableLiveData<Resource<AfterSalesPopUpDataModel>>()
    val afterSalesPopup: LiveData<Resource<AfterSalesPopUpDataModel>> = afterSalesPopupMutable

    internal val _filterMutable = MutableLiveData<Resource<FilterModel.Data>>()
    val filter: LiveData<Resource<FilterModel.Data>> = _filterMutable

    internal val insuranceBenefitMutable = MutableLiveData<Resource<InsuranceBenefitModel.Data?>>()
    val insuranceBenefit: LiveData<Resource<InsuranceBenefitModel.Data?>> = insuranceBenefitMutable

    internal val digitalDocumentMutable = MutableLiveData<Resource<List<VehicleDigitalDocumentModel.Data>>>()
    val digitalDocuments: LiveData<Resource<List<VehicleDigitalDocumentModel.Data>>> =
        digitalDocumentMutable

    internal val packageMutable = MutableLiveData<Resource<VehiclePackageModel.Data>>()
    val packageInfo: LiveData<Resource<VehiclePackageModel.Data>> = packageMutable

    internal val infographicMutable = MutableLiveData<Resource<List<VehicleInfographicModel.Data>>>()
    val infographic: LiveData<Resource<List<VehicleInfographicModel.Data>>> = infographicMutable

    /**
     * getDetailVinMember and postDeleteVin both post here, so an observer cannot tell a member
     * fetch from a delete by the Loading state alone.
     */
    internal val shareVinMemberMutable = MutableLiveData<Resource<ShareVinMemberModel.Data?>>()
    val shareVinMembers: LiveData<Resource<ShareVinMemberModel.Data?>> = shareVinMemberMutable

    /**
     * Shared by uploadBatchInput and every send-to-email method, so only one of them can be
     * followed at a time.
     */
    internal val sendEmailMutable = MutableLiveData<Resource<String>>()
    val sendEmail: LiveData<Resource<String>> = sendEmailMutable

    /**
     * Set true at the start of the document fetches and email sends. No method in this class posts
     * false to it.
     */
    internal  val emailSendingMutable = MutableLiveData<Boolean>()
    val emailSending: LiveData<Boolean> = emailSendingMutable

    var vehicleName: String = ""
    var vehicleVin: String = ""
    var vehicleType: String = ""

    /**
     * Starts at 0, not null. Until getDetailVehicleV2 sets it, the email methods that read it send
     * vehicle id 0 rather than stopping.
     */
    var userVehicleId: Int? = 0

    /**
     * Has the same effect as refreshViewModel: both only call hideLoading.
     */
    fun resetLoading(){
        hideLoading()
    }

    fun refreshViewModel() {
        hideLoading()
    }

    /**
     * Loading wraps the whole token block, so hideLoading runs after the fetch and its callback
     * have finished, not after a background launch.
     */
    suspend fun getVehicle() {
        showLoading()
        runWithToken { token ->
            val result = getVehicleRepository.fetchVehicles(token)
            result.handleResultAndLoading { data ->
                vehiclesMutable.postValue(data)
            }
        }
        hideLoading()
    }

    suspend fun getVehicle2(
        vehicleName: String,
        vehicleVin: String,
        vehicleType: String,
        carIds: Int,
        brandId: Int,
        packageId: Int?,
        variantId: Int?,
        serviceId: Int?,
        workshopId: Int?

    ) {
        showLoading()

        runWithToken { token ->
            this.vehicleName=vehicleName
            this.vehicleVin=vehicleVin
            this.vehicleType=vehicleType
            this.brandId=variantId
            this.carId=packageId
            this.inspectionId = serviceId
            this.ownerId=workshopId


            // Every filter is sent in one request. The nullable ids may be sent as null, and
            // carIds and brandId must always be given.
            val result = getVehicleRepository.fetchFilteredVehicles(token, carIds,brandId,vehicleName,vehicleVin, vehicleType,packageId,variantId ,serviceId,workshopId)
            result.handleResultAndLoading { data ->
                vehiclesMutable.postValue(data)
            }
        }
        hideLoading()
    }

    /**
     * Unlike getVehicle, loading is hidden inside each callback and not after runWithToken. A new
     * branch added to the callbacks must also call hideLoading.
     */
    suspend fun getDetailVehicleV2(vehicleId: Int) {
        showLoading()
        runWithToken { token ->
            val result = repository.getDetailVehicleRevamp2(token, vehicleId)
            result.handleResult(
                { data ->
                    vehicleDetailMutable.postValue(data)
                    userVehicleId = vehicleId
                    // Null sales ids become 0 and null names become an empty string. For example,
                    // [{id=null, name="A"}, {id=3, name=null}] gives [Sales(0,"A"), Sales(3,"")].
                    // A null sales list gives an empty salesList.
                    setSalesList(data.sales.orEmpty().map { Sales(it.id ?: 0, it.name.orEmpty()) })
                    hideLoading()
                },
                { emptyResponse, _ ->
                    hideLoading()
                    // A failure with an empty message still hides loading but raises no error
                    // event.
                    if (emptyResponse.isNotEmpty()) errorEvent.postValue(ResultEvent.ErrorResource(emptyResponse))
                }
            )
        }
    }

    /**
     * Sends no token and shows no loading. Results go only to carModels, and errors go through
     * CarModelsErrorHandler.
     */
    suspend fun getListCar() {
        getVehicleRepository.fetchCars().handleResult({ data ->
            carModelsMutable.postValue(data)
        }, CarModelsErrorHandler(this))

    }


    /**
     * Makes the same repository call as getDetailVehicleV2 but hands both outcomes to handler
     * classes. Hiding loading is then up to those handlers, not this method.
     */
    suspend fun getDetailVehicle(vehicleId: Int) {
        showLoading()
        runWithToken { token ->
            val result = repository.getDetailVehicleRevamp2(token, vehicleId)
            result.handleResult(DetailVehicleResultHandler(this, vehicleId), DetailVehicleErrorHandler(this))
        }
    }

    suspend fun getInsuranceBenefit(packageId: Int) {
        runWithToken {
            val result = repository.getInsuranceBenefit2(it, packageId)

            result.handleResult(InsuranceBenefitResultHandler(this), InsuranceBenefitErrorHandler(this))
        }
    }

    /**
     * The token is read inside the coroutine, after Loading is posted. With no token the method
     * returns and Loading stays the last state on shareVinMembers.
     */
    fun getDetailVinMember(vehicleId: Int){
        launch {
            shareVinMemberMutable.postValue(Resource.ResourceLoading)
            val token = CachePrefs.instance.sessionToken ?: return@launch
            getVehicleRepository.fetchDetailVinMember(token, vehicleId).handleResultWithCallback(ShareVinSuccessHandler(this@VehicleViewModel), { _, it ->
                val apiError = it.toApiError()
                if (apiError != null){
                    shareVinMemberMutable.postValue(Resource.ResourceFailure(apiError))
                } else {
                    shareVinMemberMutable.postValue(Resource.ResourceOtherError(it))
                }
            })
        }
    }

    /**
     * On success it posts EmptyState rather than data, so observers of shareVinMembers treat an
     * empty state as a finished delete.
     */
    fun postDeleteVin(vehicleId: Int){
        launch {
            shareVinMemberMutable.postValue(Resource.ResourceLoading)
            val dataDeleteVehicle = PostShareVinRequestModel.DeleteVehicleRevamp(id = vehicleId)

            // The salt holds a single pair. For example, id 15 gives [("id","15")]. The salt
            // string then goes into a copy of the request before sending.
            val dataSalt = ModelSalt("id", dataDeleteVehicle.id.toString())
            val salt = arrayListOf(dataSalt).toSaltString()

            val token = CachePrefs.instance.sessionToken ?: return@launch
            getVehicleRepository.deleteVin(token, dataDeleteVehicle.copy(c = salt)).handleResultWithCallback({ _, _ ->
                shareVinMemberMutable.postValue(Resource.EmptyState())
            }, { _, it ->
                val apiError = it.toApiError()
                if (apiError != null){
                    shareVinMemberMutable.postValue(Resource.ResourceFailure(apiError))
                } else {
                    shareVinMemberMutable.postValue(Resource.ResourceOtherError(it))
                }
            })
        }
    }

    /**
     * With no token it returns before any request, and nothing is posted to welcomeNoteState. A
     * success may carry a null list.
     */
    suspend fun openWelcomeNote() {
        val token = CachePrefs.instance.sessionToken?: return
        repository.getWelcomeNote2(token)
        .handleResult({
            val data = WelcomeNoteState.Success(it)
            welcomeNoteStateMutable.postValue(data)
        }, { _, _ ->
            // As WelcomeNoteErrorCallback: a failed request posts Loading, on which the form closes.
            welcomeNoteStateMutable.postValue(WelcomeNoteState.Loading)
        })
    }

    /**
     * Sends no token, only page, model and VIN. A failure posts the error's toString as the Error
     * message.
     */
    fun getServiceBooklet(page: Int, model : String, vin : String) {
        launch {
            serviceBookletStateMutable.postValue(ServiceBookletState.Loading)
            repository.getServiceBooklet2(page, model, vin)
                .handleResult({
                    serviceBookletStateMutable.postValue(ServiceBookletState.Success(it))
                }, { _, error ->
                    serviceBookletStateMutable.postValue(ServiceBookletState.Error(error.toString()))
                })
        }
    }

    /**
     * On success it posts an empty list and then the fetched one, so an observer that receives
     * both clears its list before showing the new data.
     */
    suspend fun getDigitalDocument(vehicleId: Int) {
        runWithToken {
            emailSendingMutable.postValue(true)
            val result = repository.getDigitalDocument2(it, vehicleId)
            result.handleResult({
                digitalDocumentMutable.postValue(Resource.ResourceSuccess(listOf()))
                digitalDocumentMutable.postValue(Resource.ResourceSuccess(it))

            }, DigitalDocumentsErrorHandler(this))
        }

    }

    /**
     * Sends no token. Loading is hidden through handleResultAndHideLoading, and the response
     * message goes to vin.
     */
    suspend fun sendToEmail(fileId: Int, digitalType: String) {
        val result = repository.sendOwnerManualToEmail2(digitalType, fileId)
        result.handleResultAndHideLoading { _, msg ->
            vinMutable.postValue(msg)
        }
    }

    /**
     * With no token it returns before hiding loading. The response message goes to title.
     */
    suspend fun sendServiceBookletEmail(vehicleId: Int){
        val token = CachePrefs.instance.sessionToken?:return
        val result = repository.sendServiceBookletToEmail2(token, vehicleId)
        result.handleResultAndHideLoading { _, msg ->
            titleMutable.postValue(msg)
        }

    }

    /**
     * emailSending is posted true before the fetch, the same as in getDigitalDocument. Both
     * outcomes go to the package handler classes.
     */
    suspend fun getPackageInformation(vehicleId: Int) {
        runWithToken {
            emailSendingMutable.postValue(true)
            val result = repository.getPackageInformation2(it, vehicleId)
            result.handleResult(PackageSuccessHandler(this), PackageErrorHandler(this))
        }
    }

    /**
     * A failure posts only the message string; the error object is dropped.
     */
    suspend fun getInfographic(vehicleId: Int) {
        runWithToken {
            val result = repository.getInfographic2(it, vehicleId)
            result.handleResult({
                infographicMutable.postValue(Resource.ResourceSuccess(it))
            }, { msg, _ ->
                infographicMutable.postValue(Resource.ResourceFailure(msg))
            })

        }
    }

    /**
     * Failures go to errorEvent rather than to a state on vehicleHistory, and only when the
     * message is non-empty. The history list is then left as it was.
     */
    suspend fun getVehicleHistory2(vin: String) {
        runWithToken {
            val result = repository.getVehicleHistory2(it, vin)
            result.handleResult({
                vehicleHistoryMutable.postValue(it)
            }, { msg, _ ->
                if (msg.isNotEmpty()) errorEvent.postValue(ResultEvent.ErrorResource(msg))
            })
        }
    }

    /**
     * A missing token leaves ResourceLoading as the last value on afterSales.
     */
    fun getAfterSales(vehicleId: Int) {
        launch {
            afterSalesMutable.postValue(Resource.ResourceLoading)
            val token = CachePrefs.instance.sessionToken ?: return@launch
            val result = repository.getAfterSales2(token, vehicleId)
            result.handleResult(
                {
                    afterSalesMutable.postValue(Resource.ResourceSuccess(it))
                },
                { msg, _ ->
                    afterSalesMutable.postValue(Resource.ResourceFailure(msg))
                }
            )
        }
    }


    /**
     * Posts to the same stream as getAfterSales. A download in progress or a failed download
     * therefore shows on afterSales as Loading or Failure.
     */
    fun sendDownloadAfterSales(postBody: PostDownloadAfterSles) {
        launch {
            afterSalesMutable.postValue(Resource.ResourceLoading)
            // The salt pairs go in this order: aftersales_id, then user_vehicle_id. For example,
            // ids 4 and 9 give [("aftersales_id","4"),("user_vehicle_id","9")]. The post body is
            // rebuilt with the salt string as its third argument.
            val dataSalt = ModelSalt("aftersales_id", postBody.aftersales_id.toString())
            val salt = ModelSalt("user_vehicle_id", postBody.user_vehicle_id.toString())
            val finalparams = arrayListOf(dataSalt, salt).toSaltString()

            val dataDownload = PostDownloadAfterSles(
                postBody.aftersales_id,
                postBody.user_vehicle_id,
                finalparams
            )
            val token = CachePrefs.instance.sessionToken ?: return@launch
            val result = repository.sendDownloadAfterSales2(token, dataDownload)
            result.handleResultSimpleCallback(
                DownloadSuccessHandler(this@VehicleViewModel),
                { msg, _ ->
                    afterSalesMutable.postValue(Resource.ResourceFailure(msg))
                }
            )
        }
    }

    /**
     * Uses its own stream, so the popup's Loading does not disturb afterSales.
     */
    fun getAfterSalesPopup(vin: String) {
        launch {
            afterSalesPopupMutable.postValue(Resource.ResourceLoading)
            val token = CachePrefs.instance.sessionToken ?: return@launch
            val result = repository.getAfterSalesPopup2(token, vin)
            result.handleResult(
                {
                    afterSalesPopupMutable.postValue(Resource.ResourceSuccess(it))
                },
                { msg, _ ->
                    afterSalesPopupMutable.postValue(Resource.ResourceFailure(msg))
                }
            )
        }
    }

    /**
     * Loading is posted before runWithToken, so it is set even if no request is made. Errors use
     * the same ApiError split as the VIN methods.
     */
    fun getFilterDialog() {
        launch {
            _filterMutable.postValue(Resource.ResourceLoading)
            runWithToken {
                val result = getVehicleRepository.fetchFilterDialog(it)
                result.handleResult(FilterSuccessHandler(this@VehicleViewModel), { _, it ->
                    val apiError = it.toApiError()
                    if (apiError != null) {
                        _filterMutable.postValue(Resource.ResourceFailure(apiError))
                    } else {
                        _filterMutable.postValue(Resource.ResourceOtherError(it))
                    }
                })
            }
        }
    }

    /**
     * The salt is built from vehicle_id alone. The request is rebuilt with that salt in place of
     * whatever the caller passed.
     */
    suspend fun deleteVehicle(data: DeleteVehcle) {
        showLoading()
        val salt = arrayListOf(ModelSalt("vehicle_id", data.vehicle_id.toString())).toSaltString()
        runWithToken {
            val result = repository.deleteVehicle2(it, DeleteVehcle(data.vehicle_id, salt))
            result.handleResultAndHideLoading { _, _ ->
                loadingMutable.postValue(true)
            }
        }
    }

    /**
     * The new owner is always sent as null, and the salt covers only id.
     */
    suspend fun deleteVehicleRevamp(data: DeleteVehicleRevamp) {
        showLoading()
        val currentDataList = arrayListOf(ModelSalt("id", data.id.toString()))
        runWithToken {
            val result = repository.deleteVehicleRevamp2(it, DeleteVehicleRevamp(data.id, null, currentDataList.toSaltString()))
            result.handleResultAndHideLoading { _, _ ->
                loadingMutable.postValue(true)
            }
        }
    }

    /**
     * The salt holds 1 or 2 pairs. For example, id 7 with new owner 12 gives
     * [("id","7"),("new_owner_user_id","12")], and with no new owner only [("id","7")].
     */
    suspend fun setOwnerBeforeDeleteVin(data: DeleteVehicleRevamp){
        showLoading()
        val dataSalt = ModelSalt("id", data.id.toString())
        val currentDataList= arrayListOf(dataSalt)

        // The owner key goes into the salt only when it is also a non-null field of the body, so
        // the salt matches the fields sent.
        if (data.new_owner_user_id != null) {
            currentDataList.add(ModelSalt("new_owner_user_id", data.new_owner_user_id.toString()))
        }

        val dataVin = DeleteVehicleRevamp(data.id, data.new_owner_user_id, currentDataList.toSaltString())
        runWithToken { token ->
            val result = repository.setOwnerBeforeDeleteVin2(token, dataVin)
            // The delete is chained only after the owner change succeeds (PdiPacketHandler). deleteVehicleRevamp
            // rebuilds its own salt from id alone and sends new_owner_user_id as null, so the
            // remark built here is not reused.
            result.handleResultAndHideLoading(PdiPacketHandler(this, dataVin))
        }
    }

    /**
     * The content Uri is resolved to a file path with FileUtils.getPath. Both the path and the Uri
     * go to UploadBatchInputCoroutine, which is then invoked with the token. Loading on sendEmail
     * is posted only once a token is available.
     */
    fun uploadBatchInput(type: String?, fileRealPath: Uri, context: Context) {
        launch {
            runWithToken {
                sendEmailMutable.postValue(Resource.ResourceLoading)
                UploadBatchInputCoroutine(FileUtils.getPath(context, fileRealPath), fileRealPath, context, this@VehicleViewModel)(it)
            }
        }
    }

    /**
     * Sends the requested package type for the current userVehicleId. Success and failure both
     * post to sendEmail.
     */
    fun smartPackageSendToEmail(type: String) {
        launch {
            val token = CachePrefs.instance.sessionToken
            emailSendingMutable.postValue(true)
            // emailSending is already true here, so either early return leaves it true and posts
            // nothing to sendEmail.
            if (token == null) return@launch
            val userVehicleId = userVehicleId ?: return@launch

            val result = repository.smartPackageSendToEmail2(token, type, userVehicleId)
            result.handleResultSimpleCallback(
                { _, msg ->
                    sendEmailMutable.postValue(Resource.ResourceSuccess(msg))
                },
                { msg, _ ->
                    sendEmailMutable.postValue(Resource.ResourceFailure(msg))
                }
            )
        }
    }

    /**
     * With no token, no coroutine starts, but emailSending has already been set true. The success
     * message goes to sendEmail.
     */
    fun sendVehicleIdOwnerManualToEmail(){
        val token = CachePrefs.instance.sessionToken
        emailSendingMutable.postValue(true)
        token?.let { sessionToken ->
            launch {
                val userVehicleId = userVehicleId ?: return@launch

                val result = repository.sendOwnerManualVehicleIdToEmail2(sessionToken, userVehicleId)
                result.handleResultAndHideLoading { _, msg ->
                    sendEmailMutable.postValue(Resource.ResourceSuccess(msg))
                }
            }
        }
    }

    /**
     * The salt is built on the calling thread before the token check. Its pairs go in the order
     * user_vehicle_id, digital_document_id, file_id. With no token, nothing is sent.
     */
    fun sendDownloadAudioManualToEmailV2(postBody: OwnerManual.DigitalDocumentPost) {
        val token = CachePrefs.instance.sessionToken
        emailSendingMutable.postValue(true)
        val salt = arrayListOf(
            ModelSalt("user_vehicle_id", userVehicleId.toString()),
            ModelSalt("digital_document_id", postBody.digital_document_id.toString()),
            ModelSalt("file_id", postBody.file_id.toString())
        ).toSaltString()
        val dataDocument = OwnerManual.DigitalDocumentPost(
            userVehicleId ?: 0,
            postBody.digital_document_id,
            postBody.file_id,
            salt
        )
        token?.let { sessionToken ->
            launch {
                val result = repository.sendDownloadAudioManualToEmail2(sessionToken, dataDocument)
                result.handleResultAndHideLoading { _, msg ->
                    sendEmailMutable.postValue(Resource.ResourceSuccess(msg))
                }
            }
        }
    }

    /**
     * Works like sendVehicleIdOwnerManualToEmail but calls the service booklet endpoint. It needs
     * a session token and reads userVehicleId inside the coroutine.
     */
    fun sendServiceBookletVehicleIdToEmail(){
        val token = CachePrefs.instance.sessionToken
        emailSendingMutable.postValue(true)
        token?.let { sessionToken ->
            launch {
                val userVehicleId = userVehicleId ?: return@launch

                val result = repository.sendServiceBookletVehicleIdToEmail2(sessionToken, userVehicleId)
                result.handleResultAndHideLoading { _, msg ->
                    sendEmailMutable.postValue(Resource.ResourceSuccess(msg))
                }
            }
        }
    }

    /**
     * Hands the download to the system DownloadManager, so it continues outside this ViewModel's
     * scope. Nothing is posted to downloadedFile or file.
     */
    fun downloadFileToStorage(file : String, context: Context) {
        // The URL must contain '/'. For "a/b/manual.pdf", lastIndexOf gives the index of the last
        // '/', fileName is "/manual.pdf", and names becomes "manual.pdf".
        val fileName =  file.substring(file.lastIndexOf('/'))
        // drop the leading '/' of the file name
        val names = fileName.removeRange(0, 1).toString()

        val uri = Uri.parse(file)
        val request = DownloadManager.Request(uri)
        // NETWORK_MOBILE and NETWORK_WIFI are passed, so DownloadManager may run this download over
        // either network.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setTitle("Download")
        request.setDescription("The file is downloading . . .")
        request.allowScanningByMediaScanner()
        // VISIBILITY_VISIBLE_NOTIFY_COMPLETED keeps the notification shown while downloading and
        // after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The file is saved as folderPath plus the name under the public Downloads directory, so
        // "manual.pdf" lands in that sub-folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, folderPath+names)

        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The id returned by enqueue is not kept, so this class cannot query or cancel the
        // download later.
        manager.enqueue(request)

    }

    /**
     * Sends no token. Only the first manual of the result is posted, or null when the list is
     * empty. popupLoading is set before the request.
     */
    suspend fun getOwnerManual(acccountId: String, engineType: Int, car : String){
        popupLoadingMutable.postValue(true)
        repository.getOwnerManualByNameYear2(acccountId, engineType, car).handleResult({
            ownerManualMutable.postValue(it.firstOrNull())
        }, OwnerManualErrorHandler(this))
    }

    fun downloadOwnerManual(cacheDir: File, data: OwnerManual.Data) {
        // Uses setValue, so this must be called on the main thread. ownerManualDownloadTask then
        // does the work and posts back through this ViewModel.
        popupLoadingMutable.value = true

        launch {
            ownerManualDownloadTask(data, cacheDir, this@VehicleViewModel)
        }

    }

    /**
     * Uses setValue like downloadOwnerManual, so it too must be called on the main thread.
     * serviceBookletDownloadTask is given the document URL and vehicle name.
     */
    fun downloadVehicleDocument(cacheDir: File, vehicleName: String, url: String) {
        popupLoadingMutable.value = true

        launch {
            serviceBookletDownloadTask(vehicleName, cacheDir, this@VehicleViewModel, url)
        }

    }

    /**
     * Only the plate number and its one-pair salt are sent. vehicle and photoPath go to
     * PlateValidationHandler and are not part of this request.
     */
    suspend fun validatePlateNumber(vehicle: VehiclepostModel, photoPath: String?){
        showLoading()
        val salt = arrayListOf(ModelSalt("plate_number", vehicle.plate_number)).toSaltString()

        val dataPlateNumber = PostValidatePoliceNumber(vehicle.plate_number, salt)

        runWithToken {
            val result = repository.validatePoliceNumber2(it, dataPlateNumber)
            result.handleResultAndHideLoading(PlateValidationHandler(this@VehicleViewModel, vehicle, photoPath))
        }
    }

    /**
     * Every text field in the multipart map except the salt has a matching salt pair. When adding
     * a field, add it to both the map and the salt list.
     */
    suspend fun onUpdateAdd(vehicle: VehiclepostModel, photoPath: String?) {
        showLoading()

        vehicle.run {
            val dataSalt = ModelSalt("vehicle_id", vehicle_id)
            val salt1 = ModelSalt("car_id", car_id.toString())
            val salt2 = ModelSalt("brand_name", brand_name)
            val salt3 = ModelSalt("plate_number", plate_number)
            val salt4 = ModelSalt("vehicle_year", vehicle_year)
            val salt5 = ModelSalt("vehicle_chassis", vehicle_chassis)
            val salt6 = ModelSalt("variant_id", variant_id.toString())
            val salt7 = ModelSalt("variant_type", variant_type)
            val salt8 = ModelSalt("color", color)

            val currentDataList1: ArrayList<ModelSalt>

            // The expiry date joins the salt whenever it is sent (non-null, even empty). Without it
            // the list holds nine entries; with it, ten.
            if(stnk_expiry_date == null){
                currentDataList1= arrayListOf(dataSalt, salt1, salt2, salt3, salt4, salt5, salt6, salt7, salt8)
            }else{
                val salt9 = ModelSalt("stnk_expiry_date", stnk_expiry_date)
                currentDataList1= arrayListOf(dataSalt, salt1, salt2, salt3, salt4, salt5, salt6, salt7, salt8, salt9)
            }

            // A QR code adds one more pair at the end, so the salt holds 9 to 11 pairs depending
            // on the expiry date and QR code.
            qrcode_id?.let { currentDataList1.add(ModelSalt("qrcode_id", it)) }

            val finalparams1 = currentDataList1.toSaltString()

            val map = mutableMapOf<String, RequestBody>(
                "vehicle_id" to vehicle_id.createTextRequestBody(),
                "car_id" to car_id.toString().createTextRequestBody(),
                "brand_name" to brand_name.createTextRequestBody(),
                "plate_number" to plate_number.createTextRequestBody(),
                "vehicle_year" to vehicle_year.createTextRequestBody(),
                "vehicle_chassis" to vehicle_chassis.createTextRequestBody(),
                "color" to color.createTextRequestBody(),
                "variant_id" to variant_id.toString().createTextRequestBody(),
                "variant_type" to variant_type.createTextRequestBody(),
                "c" to finalparams1.createTextRequestBody()
            )

            stnk_expiry_date?.let { map.put("stnk_expiry_date", it.createTextRequestBody()) }
            qrcode_id?.let { map.put("qrcode_id", it.createTextRequestBody()) }

            // With no photoPath the image part is null and the request carries only the text
            // fields. Otherwise the part is named "photo" and uses the file's own name.
            val image = photoPath?.let { img ->
                val photo = File(img)
                MultipartBody.Part.createFormData("photo", photo.name, img.createImageRequestBody())
            }

            runWithToken {
                val result = repository.addEditVehicle2(it, map, image)
                result.handleResultAndHideLoading(SalesLoadCallback(this@VehicleViewModel))
            }
        }
    }

    /**
     * refreshServiceBooking takes only the token. vid is forwarded to the result handler and is
     * not sent in this request.
     */
    suspend fun refreshServiceDetail(vid : Int) {
        showLoading()
        runWithToken {
            val result = repository.refreshServiceBooking(it)
            // getDetailVehicle runs in a new coroutine, so this callback returns without
            // waiting for the detail to load (RefreshServiceResultHandler).
            result.handleResultAndLoading(RefreshServiceResultHandler(this@VehicleViewModel, vid))
        }
    }
}
