/*
 * Loads the list of special promos and single promos for display, and decides what a promo screen
 * may show about the user's vehicle. Everything is published through read-only LiveData backed by
 * private mutable fields. loadSpecialPromos strips HTML from each description and truncates it,
 * while loadSpecialPromoById launches its own coroutine. handleVehicleCheck picks a PromoState
 * from login status and a caller flag, fetching the vehicle list only when both hold.
 * checkUserVehicle fetches the same list to fill hasUserVehicle.
 */
package unnamed

import android.text.Html
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.specialevent.model.SpecialPromoModel
import kotlinx.coroutines.launch

class SpecialPromoViewModel(
    private val repository: SpecialPromoRepository
) : ViewModelBase() {

    private val promosMutable = MutableLiveData<List<SpecialPromoModel.Data>>()
    val promos: LiveData<List<SpecialPromoModel.Data>>
        get() = promosMutable

    private val detailMutable = MutableLiveData<SpecialPromoModel.Data>()
    val detail: LiveData<SpecialPromoModel.Data>
        get() = detailMutable

    private val emptyMutable = MutableLiveData<Boolean>()
    val empty: LiveData<Boolean>
        get() = emptyMutable

    private val hasVehicleMutable = MutableLiveData<Boolean>()
    val hasVehicle: LiveData<Boolean>
        get() = hasVehicleMutable

    private val stateMutable = ErrorStateSource<PromoState>()
    val state: LiveData<PromoState>
        get() = stateMutable

    private val userVehicleMutable = MutableLiveData<Boolean>()
    val hasUserVehicle: LiveData<Boolean>
        get() = userVehicleMutable

    sealed class PromoState {
        object VehicleCheckPrompt : PromoState()
        object Unavailable : PromoState()
    }

    private fun isUserLoggedIn() = UserSession.isLoggedIn()

    suspend fun loadSpecialPromos() {
        // Parsed as (size ?: 0) <= 0, so loading shows only when no promos are held yet; a refresh
        // over existing data stays silent, though hideLoading still runs at the end.
        if (promosMutable.value?.size ?: 0 <= 0) {
            showLoading()
        }

        val result = repository.getSpecialPromos()
        if (result is ApiResult.Success<List<SpecialPromoModel.Data>?>) {
            val size = result.data?.size ?: 0
            // empty becomes true for both a null and an empty list.
            emptyMutable.value = result.data.isNullOrEmpty()

            if (size >= 0) {
                val data = result.data?.map { promo ->
                    // remove html tag in description then truncate text to 100 chars
                    promo.copy(description = Html.fromHtml(promo.description).toString()
                        .truncateText(100))
                }

                promosMutable.value = data
            }
        }

        handleResultState(result)

        hideLoading()
    }

    fun loadSpecialPromoById(id: Int) {
        launch {
            showLoading()

            val result = repository.getSpecialPromoById(id)
            if (result is ApiResult.Success<SpecialPromoModel.Data>) {
                detailMutable.value = result.data
            }

            handleResultState(result)

            hideLoading()
        }
    }

    suspend fun handleVehicleCheck(hasVehicle: Boolean) {
        // A logged-out user gets Unavailable whatever the flag; a logged-in user with the flag
        // false gets the prompt without any network call.
        if (isUserLoggedIn()) {
            if (hasVehicle) {
                checkVehicle()
            } else {
                stateMutable.value = PromoState.VehicleCheckPrompt
            }
        } else {
            stateMutable.value = PromoState.Unavailable
        }
    }

    suspend fun checkUserVehicle() {
        // With no session token the screen is marked Unavailable and no request is made.
        val token = UserSession.getSessionToken() ?: let {
            stateMutable.value = PromoState.Unavailable
            return
        }

        val result = repository.getVehicleCheck(token, 1)

        // A null list leaves hasUserVehicle unchanged; postValue hands the value to the main
        // thread asynchronously, so observers see it later.
        handleResultAndLoading(result) { data ->
            if (data != null) {
                if (data.isNotEmpty()) {
                    userVehicleMutable.postValue(true)
                } else {
                    userVehicleMutable.postValue(false)
                }
            }
        }
    }

    private suspend fun checkVehicle() {
        showLoading()

        // hideLoading must run here because this early return skips the call at the end of the
        // method.
        val token = UserSession.getSessionToken() ?: let {
            stateMutable.value = PromoState.Unavailable
            hideLoading()
            return
        }
        val result = repository.getVehicleCheck(token, 1)

        handleResultAndLoading(result) { data ->
            data?.let {
                // hasVehicle is true when the list has at least one entry, false when it is empty.
                hasVehicleMutable.value = data.isNotEmpty()
            }
        }

        hideLoading()
    }

}
