/*
 * Sends a Ponta id update through the repository and, on success, stores the returned point total
 * in the cached profile. onUpdatePontaId calls showLoading, then runWithToken with the request,
 * then hideLoading, in that order. The success block also posts true to loading.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.ponta.model.PontaPostModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

class PontaViewModel(
    private val repository: PontaRepository
) : SessionViewModel(UserSession.instance.getSessionToken(), UserSession.instance) {

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    /**
     * Null when nothing is cached; the cast throws if the cached data is not a ProfileModel.Data.
     */
    fun getUserPhone(): String? = (UserSession.instance.getCachedData() as ProfileModel.Data?)?.phone

    suspend fun onUpdatePontaId(pontaPostModel: PontaPostModel) {
        showLoading()
        // salt string built from the Ponta user id, sent along with the request
        val arr = arrayOf(ModelSalt(FormFieldKeys.instance.pontaUserId, pontaPostModel.ponta_user_id))
        // The one-pair array is spread into a list and turned into the salt string that becomes
        // the redeem key.
        val redeemKey = arrayListOf(*arr).toSaltString()
        runWithToken {
            with(pontaPostModel) {
                // The request carries a copy of the model with pontaRedeemKey set, and the
                // caller's model is left as it was.
                handleResultAndLoading(repository.updatePontaId2(it, copy(pontaRedeemKey = redeemKey))) { pontaData ->
                    UserSession.instance.setCachedData(
                        (UserSession.instance.getCachedData() as ProfileModel.Data?)?.run {
                            // Only ponta_point changes. A missing cached profile stays null.
                            copy(phone = phone, ponta_point = pontaData?.totalPoolUnits)
                        }
                    )
                    mutableLoading.value = true
                }
            }
        }
        hideLoading()
    }
}
