/*
 * Models profile loading as one of three states: loading, a loaded profile, or a failure with a
 * message and optional code and data.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel

sealed class ProfileState {
    object Loading : ProfileState()

    data class Success(val profile: ProfileModel.Data) : ProfileState()

    data class Failed(val message: String, val code: String?, val data: String?) : ProfileState()
}
