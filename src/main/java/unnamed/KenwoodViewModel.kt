/*
 * Decides whether a link may be opened and pushes one-shot ViewState values: fetchVehicle checks
 * login, then basic profile completeness, then optionally fetches the vehicle list through
 * checkVehicle.
 */
package unnamed

import androidx.lifecycle.LiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel

class KenwoodViewModel(private val vehicleRepository: GetVehicleRepository) : BaseViewModel() {
  private val mutableState: SingleLiveEvent<ViewState> = SingleLiveEvent()
  val state: LiveData<ViewState> = mutableState

  suspend fun checkVehicle(link: String) {
    // Without a session token nothing is posted and observers receive no state.
    val token = CachePrefs.getSessionToken() ?: return

    val result = vehicleRepository.fetchVehicles(token)

    // An expired token is reported as Loading rather than as an error state.
    if (result is ApiResult.ApiTokenExpired) {
      mutableState.value = ViewState.Loading
    } else {
      // A null vehicle list posts nothing; an empty one posts Empty; any other list posts
      // ContinueOpenLink with the same link.
      result.handleResultAndLoading { vehicles ->
        vehicles?.let { _data ->
          if (_data.isNotEmpty()) {
                     mutableState.value = ViewState.ContinueOpenLink(
                       link = link
                     )
          } else {
            mutableState.value = ViewState.Empty
          }
        }
      }
    }
  }

  private fun getProfileData(): ProfileModel.Data? {
    return if (isLoggedIn()) CachePrefs.getCachedData() as ProfileModel.Data? else null
  }

  fun isLoggedIn(): Boolean {
    return CachePrefs.isLoggedIn()
  }

  suspend fun fetchVehicle(link: String, checkVehicles: Boolean) {
    if (isLoggedIn()) {
      if (ProfileValidator.isBasicProfileComplete(getProfileData())) {
        if (checkVehicles) {
          checkVehicle(link)
        } else {
          mutableState.value = ViewState.ContinueOpenLink(
            link = link
          )
        }
      } else {
        // An incomplete basic profile posts NoVehicle, not a profile-specific state.
        mutableState.value = ViewState.NoVehicle
      }
    } else {
      mutableState.value = ViewState.NotLoggedIn
    }
  }

  sealed class ViewState {
    data class ContinueOpenLink(
      val link: String
    ) : ViewState()

    object Empty : ViewState()
    object NotLoggedIn : ViewState()
    object NoVehicle : ViewState()
    object Loading : ViewState()
  }
}
