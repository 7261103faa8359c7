package unnamed

import id.co.sellara.mitsubishimotors.features.getprofile.GetProfileDataSource
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel

class GetProfileRepository(private val dataSource: GetProfileDataSource, stateManager: NetworkStateManager) : ApiCallHelper(stateManager) {

    /**
     * The data source call goes through executeSafely, so callers receive an ApiResult.
     */
    suspend fun fetchProfile(profileId: String): ApiResult<ProfileModel.Data> = executeSafely {
        dataSource.getProfile(profileId)
    }
}

/** The name the QR code module asks for this repository by (QrCodeViewModel reads the profile through it). */
typealias ContactUsAnalytics = GetProfileRepository
