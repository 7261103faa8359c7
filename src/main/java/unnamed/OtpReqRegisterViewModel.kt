/*
 * Sends the register OTP requests through the repository and reports progress as ResultState
 * values on liveState. Each public call builds a request model and a salt string from ModelSalt
 * pairs via toSaltString. It then launches a coroutine that posts Loading, awaits the repository
 * and posts a success or failure state from handleResultWithMessage's callbacks. Every update uses
 * postValue, so states can be set from a background thread, and observers receive them on the main
 * thread.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.register.model.PostRegisterOtp
import id.co.sellara.mitsubishimotors.features.register.model.ValidationStatusRegisterModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch

class OtpReqRegisterViewModel(
    private val repository: RegisterRepository
) : ViewModelBase() {

    /**
     * Only this class writes the state; observers get the read-only liveState view.
     */
    private val mutableState = MutableLiveData<ResultState>()
    val liveState: LiveData<ResultState>
        get() = mutableState


    fun checkValidationOtpStatus(value : String){
        lateinit var validationOtp : ValidationStatusRegisterModel
        lateinit var data: List<ModelSalt>
        // The salt here covers only the value field.
        data = listOf(ModelSalt("value", value))
        val salt = ArrayList(data).toSaltString()
        validationOtp = ValidationStatusRegisterModel(
            value,
            salt
        )
        launch {
             mutableState.postValue(ResultState.Loading)
            val result = repository.checkValidationOtp(validationOtp)
            // A passed check resets the state to Initial instead of posting a success state. A
            // failure carries the message, error code and actions.
            handleResultWithMessage(result, {
                it, msg ->
                mutableState.postValue(ResultState.Initial)
            }, { mesg, data, errorCode, actions ->
                mutableState.postValue(ResultState.ValidationOnFailed(mesg, errorCode, actions))
            })
        }
    }

    fun requestOtp(input: String, name: String, inputType: String) {
        var data: List<ModelSalt>
        lateinit var otp : PostRegisterOtp
        // An input type of sms is sent as phone; any other string is sent as given.
        val buttonIntent = if (inputType == "sms") "phone" else inputType
        // The salt is built from flag, type, value and name in this order, and the request model
        // carries it as c.
        data = listOf(
            ModelSalt("flag", "apps"),
            ModelSalt("type", buttonIntent),
            ModelSalt("value", input),
            ModelSalt("name", name)
        )
        val salt = ArrayList(data).toSaltString()

        mutableState.postValue(ResultState.Loading)

        otp = PostRegisterOtp(
            buttonIntent,
            input,
            name,
            c = salt
        )


        launch {
            mutableState.postValue(ResultState.Loading)
            val result = repository.registerOtp(otp)
            handleResultWithMessage(result, { it, msg ->
                mutableState.postValue(ResultState.Success(buttonIntent, input, inputType))
            }, { mesg, data, errorCode, actions ->
                mutableState.postValue(ResultState.Failed(mesg, errorCode, actions))
            })
        }
    }
}
