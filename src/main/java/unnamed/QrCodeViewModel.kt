/*
 * Scans a QR code through the repository and turns the reply into one typed event chosen by its
 * activity string. It also loads the user's profile. Both calls run inside the base class's
 * runWithToken and pass the repository result to handleResultAndLoading, whose block publishes the
 * data. Results are exposed as LiveData, and profileData drops nulls.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.qrcode.model.QrCodeModel
import id.co.sellara.mitsubishimotors.features.qrcode.model.QrCodePostModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

class QrCodeViewModel(
        private val repository: QrCodeRepository,
        private val profileRepository: GetProfileRepository
) : SessionViewModel(UserSession.token, UserSession) {
    /**
     * There is one subclass per activity string below, each wrapping the reply's data, so a screen
     * can tell them apart with a when over the sealed type.
     */
    sealed class ScanResult {
        class CheckInEvent(val data: QrCodeModel.Data) : ScanResult()
        class Information(val data: QrCodeModel.Data) : ScanResult()
        class RegisterVehicle(val data: QrCodeModel.Data) : ScanResult()
        class ServiceBookingRequest(val data: QrCodeModel.Data) : ScanResult()
        class ServiceBookingRating(val data: QrCodeModel.Data) : ScanResult()
        class TestDriveRequest(val data: QrCodeModel.Data) : ScanResult()
        class TestDriveRating(val data: QrCodeModel.Data) : ScanResult()
    }

    private val scanResultLiveData = MutableLiveData<ScanResult>()
    fun getScanResult(): LiveData<ScanResult> {
        return scanResultLiveData
    }

    private val profileDataLiveData = MutableLiveData<ProfileModel.Data?>()
    /**
     * This is the same object viewed read-only. It can hold null, which profileData drops.
     */
    private val profileLive = profileDataLiveData as LiveData<ProfileModel.Data?>
    fun getProfileData(): LiveData<ProfileModel.Data?> {
        return profileLive
    }

    /* Under the names the QR screens observe: the scan result, the loading state, the profile once known. */
    @get:JvmName("scanResultData")
    val scanResult: LiveData<ScanResult> get() = scanResultLiveData
    /**
     * Both loading and isLoading expose the base class's loadingStateData, so they always carry
     * the same value.
     */
    val loading: LiveData<Boolean> get() = loadingStateData
    val isLoading: LiveData<Boolean> get() = loadingStateData
    /**
     * The JvmName is needed because getProfileData() already owns this getter's JVM name, and
     * scanResult is renamed for the same clash with getScanResult(). The mediator copies only
     * non-null values, so a null leaves the last profile in place.
     */
    @get:JvmName("profileDataKnown")
    val profileData: LiveData<ProfileModel.Data> = MediatorLiveData<ProfileModel.Data>().apply {
        addSource(profileLive) { data -> data?.let { value = it } }
    }

    /**
     * These strings are matched against the reply's activity. A reply with any other activity, or
     * a null one, publishes no result.
     */
    private val checkinEventType = "checkin-event"
    private val informationType = "information"
    private val registerVehicleType = "register-vehicle"
    private val serviceBookingRequestType = "service-booking-request"
    private val serviceBookingRatingType = "service-booking-request-rating"
    private val testDriveRequestType = "test-drive-request"
    private val testDriveRatingType = "test-drive-request-rating"

    suspend fun scanCode(code: String) {
        hideLoading()
        runWithToken { token ->
            val json = listOf(ModelSalt("code", code)).toSaltString()
            // The code is sent twice: once as is, and once inside the string built from a single
            // ModelSalt pair keyed "code".
            val model = QrCodePostModel(code, json)
            val result = repository.scanQrCode(token, model)
            handleResultAndLoading(result) {
                // Publish the result that matches the scanned activity type
                when (it?.activity) {
                    checkinEventType -> {
                        scanResultLiveData.value = ScanResult.CheckInEvent(it)
                    }
                    informationType -> {
                        scanResultLiveData.value = ScanResult.Information(it)
                    }
                    registerVehicleType -> {
                        scanResultLiveData.value = ScanResult.RegisterVehicle(it)
                    }
                    serviceBookingRequestType -> {
                        scanResultLiveData.value = ScanResult.ServiceBookingRequest(it)
                    }
                    serviceBookingRatingType -> {
                        scanResultLiveData.value = ScanResult.ServiceBookingRating(it)
                    }
                    testDriveRequestType -> {
                        scanResultLiveData.value = ScanResult.TestDriveRequest(it)
                    }
                    testDriveRatingType -> {
                        scanResultLiveData.value = ScanResult.TestDriveRating(it)
                    }
                }
            }
        }
    }

    suspend fun getProfile() {
        // The cached profile is published first, so observers get data before the fetch. The
        // fetched profile then replaces it and is written back to the cache.
        profileDataLiveData.value = UserSession.getCachedData()
        runWithToken { token ->
            val result = profileRepository.fetchProfile(token)
            handleResultAndLoading(result) {
                profileDataLiveData.value = it
                UserSession.setCachedData(it)
            }
        }
    }
}
