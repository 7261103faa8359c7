/*
 * Drives the test-drive screens by loading a booking list, a single booking's detail and the car
 * list, submitting bookings and questionnaire codes, and exposing each result through LiveData.
 * Calls that need a session go through runWithToken, which hands the token to the repository call,
 * and handleResultAndLoading or handleResultAndHideLoading unwrap the result. Submissions first
 * pack selected form fields into a salt string stored in the field c. After a submit, navigation
 * depends on the sales list, so updateSales must be called before onSubmit.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.features.testdrive.model.QuestionnaireModel
import id.co.sellara.mitsubishimotors.features.testdrive.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.testdrive.model.Sales
import id.co.sellara.mitsubishimotors.features.testdrive.model.TestDriveModel
import id.co.sellara.mitsubishimotors.features.testdrive.model.TestDrivePost
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

class ProfileTestDriveViewModel(private val repository: TestDriveRepository, private val vehicleRepository: GetVehicleRepository) : SessionViewModel(
    CachePrefs.instance.getSessionToken(), CachePrefs.instance) {

    private val _testDrives = MutableLiveData<List<TestDriveModel.Data>>()
    val testDrives: LiveData<List<TestDriveModel.Data>> = _testDrives
    fun getTestDriveList(): LiveData<List<TestDriveModel.Data>> = testDrives
    private val _testDrive = MutableLiveData<TestDriveModel.Data>()
    val testDrive: LiveData<TestDriveModel.Data> = _testDrive
    private val _navigation = MutableLiveData<NavState>()
    val navigation: LiveData<NavState> = _navigation
    /**
     * Questionnaire responses go through a SingleLiveEvent, unlike the other outputs, which are
     * plain MutableLiveData.
     */
    private val _questionnaire = SingleLiveEvent<QuestionnaireModel>()

    val questionnaire: LiveData<QuestionnaireModel> = _questionnaire
    private val _carList = MutableLiveData<List<CarModel.Data>>()

    val carList: LiveData<List<CarModel.Data>> = _carList
    /**
     * Written only by updateSales and read by onSubmit to pick the navigation target.
     */
    private val salesList: MutableList<Sales> = ArrayList()

    private val _emptyState = MutableLiveData<Boolean>()
    val emptyState: LiveData<Boolean> = _emptyState

    fun getProfileData(): ProfileModel.Data? {
        return CachePrefs.instance.getCachedData() as ProfileModel.Data?
    }


    /**
     * The argument is a test-drive id; a null result leaves the previous detail value in place.
     */
    suspend fun getDetailVehicle(testDrive: Int) {
        runWithToken{
            val result = repository.getDetailTestDrive2(
                it, testDrive
            )

            handleResultAndLoading(result) {
                it?.let { _testDrive.value = it }
            }
        }
    }


    suspend fun getListCar() {
        showLoading()
        val result = vehicleRepository.fetchCars()
        handleResultAndLoading(result) {
            it?.let { _carList.value = it }
        }
        hideLoading()
    }

    /**
     * searchKey is sent as the page number, and null becomes page 0.
     */
    suspend fun getListServiceBooking(searchKey: Int?) {
        showLoading()
        runWithToken{
            val result = repository.getListTestDrive(
                it, page = searchKey ?: 0
            )
            handleResultAndLoading(result) {
                // Empty state is true for a null or empty list; a list such as [a, null] gives
                // false and publishes [a] after nulls are dropped.
                _emptyState.value = it == null || it.isEmpty()
                it?.let { _testDrives.value = it.filterNotNull() }
            }
        }


        hideLoading()
    }

    suspend fun onSubmit(testDrive: TestDrivePost) {
        showLoading()

        val saltList = arrayListOf(
            ModelSalt(FormFieldKeys.instance.address, testDrive.address)
            , ModelSalt(FormFieldKeys.instance.email, testDrive.email)
            , ModelSalt(FormFieldKeys.instance.name, testDrive.name)
            , ModelSalt(FormFieldKeys.instance.phone, testDrive.phone)
            , ModelSalt(FormFieldKeys.instance.brandId, testDrive.brand_id)
            , ModelSalt(FormFieldKeys.instance.dealerId, testDrive.dealer_id)
            , ModelSalt(FormFieldKeys.instance.date, testDrive.date)
            , ModelSalt(FormFieldKeys.instance.time, testDrive.time)
        )
        // The salt list gets a ninth entry only when a QR code id is present.
        if (testDrive.qrcode_id != null){
            saltList.add(ModelSalt("qrcode_id", testDrive.qrcode_id))
        }

        val saltStr = saltList.toSaltString()
        // copy leaves the caller's TestDrivePost unchanged and sends a new one carrying the salt
        // string.
        val testDriveSubmit = testDrive.copy(c = saltStr)

        runWithToken{
            // The callback sets errorEvent from the error value whenever it runs.
            handleResultAndHideLoading(repository.submitTestDrive2(it, testDriveSubmit)){result, error ->
                errorEvent.value = ResultEvent.Message(error)
                // With no sales stored, navigation goes to Empty whatever the result is; otherwise
                // GotoSales needs a non-null result and carries the sales list as JSON plus the
                // returned data_id.
                if (salesList.isEmpty()) {
                    _navigation.value = NavState.Empty
                } else {
                    result?.let{_navigation.value = NavState.GotoSales(Gson().toJson(salesList), result.data_id.toString())}
                }
            }
        }
        hideLoading()
    }

    suspend fun requestQuestionnaire(id: String, code: QuestionnairePost) {
        val saltList = arrayListOf(
            ModelSalt(FormFieldKeys.instance.code, code.code)
        )
        val saltStr = saltList.toSaltString()
        val sendData = code.copy(c = saltStr)
        runWithToken{
            val result = repository.submitQuestionnaire2(it, id, sendData)
            handleResultAndLoading(result) {
                _questionnaire.value = it
            }
        }
    }

    /**
     * Replaces the contents in place rather than swapping the list reference.
     */
    fun updateSales(newList: List<Sales>) {
        salesList.clear()
        salesList.addAll(newList)
    }

    /**
     * Target reported after a submit: Empty, or GotoSales with the serialized sales and the new
     * booking id.
     */
    sealed class NavState {
        object Empty: NavState()
        data class GotoSales(val sales: String, val dataId: String): NavState()
    }
}
