/*
 * Gives screen view models a shared coroutine scope and a set of LiveData channels (loading,
 * error, failure, no-internet) for views to observe, plus helpers that turn an ApiResult into
 * callbacks or channel updates. The scope runs on the main dispatcher under one Job, and onCleared
 * cancels that Job, so launched work stops with the view model. Each handleResult* variant matches
 * the five ApiResult cases. The callback variants hand a message to the caller and also raise
 * noInternetEvent on ApiException. handleResultAndLoading, handleResultAndHideLoading and
 * handleResultState write to the channels instead, and the first two also hide loading. The
 * non-extension forms at the end take the result as their first argument and delegate to the
 * extensions.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import id.co.sellara.mitsubishimotors.network.model.MessageData
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import unnamed.ApiResult.ApiError
import unnamed.ApiResult.ApiException
import unnamed.ApiResult.ApiFailure
import unnamed.ApiResult.ApiTokenExpired
import unnamed.ApiResult.Success

abstract class BaseViewModel : ViewModel(), CoroutineScope {

    /**
     * The mutable side that showLoading and hideLoading write; loadingStateData exposes the same
     * object as read-only LiveData.
     */
    val loadingState = MutableLiveData<Boolean>()
    /**
     * The getter is renamed on the JVM because getLoadingStateData() below already has the name
     * the property getter would get, and the two signatures would clash.
     */
    @get:JvmName("loadingStateDataProp")
    val loadingStateData: LiveData<Boolean> = loadingState

    /**
     * Renamed for the same reason: getErrorEvent() below clashes with this property's default
     * getter.
     */
    @get:JvmName("errorEventProp")
    val errorEvent = SingleLiveEvent<ResultEvent>()
    /**
     * Renamed because of the clash with getErrorEventData().
     */
    @get:JvmName("errorEventDataProp")
    val errorEventData: LiveData<ResultEvent> = errorEvent

    val failureEvent = SingleLiveEvent<Boolean>()
    /**
     * Renamed because of the clash with getFailureEventData(); noInternetEventData below is
     * renamed for the matching getter.
     */
    @get:JvmName("failureEventDataProp")
    val failureEventData: LiveData<Boolean> = failureEvent

    val noInternetEvent = SingleLiveEvent<Boolean>()
    @get:JvmName("noInternetEventDataProp")
    val noInternetEventData: LiveData<Boolean> = noInternetEvent

    /**
     * A getter rather than an initializer, so it reads viewModelJob on each access and the field
     * can be declared below it. Every coroutine launched in this scope starts on the main thread
     * as a child of viewModelJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + viewModelJob

    /**
     * One Job for the view model's lifetime. Once onCleared cancels it, any later launch in this
     * scope is cancelled at once.
     */
    private val viewModelJob = Job()

    override fun onCleared() {
        super.onCleared()
        // Cancelling the parent Job cancels every coroutine still running in this scope, so none
        // of them calls back into a cleared view model.
        viewModelJob.cancel()
    }

    /**
     * Wipes CachePrefs but keeps the three tutorial flags and sets prefAppVersion.
     */
    fun restoreDisplayFlags() {
        val isShowTutorialLogin = CachePrefs.isShowTutorialLogin
        val isShowTutorialReg = CachePrefs.isShowTutorialReg
        val isShowTutorialHome = CachePrefs.isShowTutorialHome
        // Everything else in CachePrefs is lost here, so the flags must be read above, before this
        // call.
        CachePrefs.clearAll()
        // Written after the clear so that this value survives it.
        CachePrefs.prefAppVersion = 118
        CachePrefs.isShowTutorialHome = isShowTutorialHome
        CachePrefs.isShowTutorialReg = isShowTutorialReg
        CachePrefs.isShowTutorialLogin = isShowTutorialLogin
    }

    fun showLoading() {
        // LiveData.value may only be set on the main thread; calling this from a background thread
        // throws.
        loadingState.value = true
    }

    fun hideLoading() {
        // Writes only when the state is currently true. A repeated or unmatched hideLoading sends
        // no second false, and a state that was never shown stays null.
        if (loadingState.value == true)
            loadingState.value = false
    }

    /**
     * This and the next three getters return the read-only LiveData views, the same objects as the
     * matching properties.
     */
    fun getFailureEventData(): LiveData<Boolean> {
        return failureEventData
    }

    fun getErrorEventData(): LiveData<ResultEvent> {
        return errorEventData
    }

    fun getNoInternetEventData(): LiveData<Boolean> {
        return noInternetEventData
    }

    fun getLoadingStateData(): LiveData<Boolean> {
        return loadingStateData
    }

    /**
     * Unlike the getters above, returns the writable event, so outside callers can set error
     * values on it.
     */
    fun getErrorEvent(): SingleLiveEvent<ResultEvent> {
        return errorEvent
    }

    /**
     * Passes the data of a successful result to [onSuccess], otherwise an error message to [onError].
     *
     * ```
     *  apiCallback.handleResult({ data ->
     *      //success
     *  }, { errorMsg, apiCallback ->
     *      //failed
     *  })
     * ```
     */
    fun <T> ApiResult<out T>.handleResult(
            onSuccess: ((data: T) -> Unit),
            onError: ((errorMsg: String, apiCallback: ApiResult<out T>) -> Unit)
    ) {
        // Binding the receiver to a local lets each branch smart-cast and read that case's fields.
        when (val apiCallback = this) {
            is Success -> {
                Logger.log("cek data success ")
                onSuccess.invoke(apiCallback.data)
            }

            is ApiException -> {
                // Raises the no-internet channel before onError runs. The message passed is fixed
                // text, not the exception's own message.
                noInternetEvent.value = true
                Logger.log("cek data error no internet ")
                onError.invoke(
                        "Please check your internet connection",
                        apiCallback)
            }

            is ApiFailure -> {
                onError.invoke(
                        apiCallback.throwable.message.toString(),
                        apiCallback)
                Logger.log("cek data error ")
            }

            is ApiError -> {
                Logger.log("cek data error exception")

                // A null throwable message falls back to "Error with Exception". ApiTokenExpired
                // below uses the same fallback, so onError must inspect apiCallback to tell the
                // two apart.
                onError.invoke(
                        apiCallback.throwable.message ?: "Error with Exception",
                        apiCallback)
            }

            is ApiTokenExpired -> {
                Logger.log("cek data error token")

                onError.invoke(
                        apiCallback.throwable.message ?: "Error with Exception",
                        apiCallback)
            }
        }
    }

    /**
     * Works like handleResult, but success also receives the server message and onError receives
     * two extra nullable strings. ApiFailure passes its code as the first, ApiError passes code
     * and body, and the other failures pass nulls. Nothing is logged.
     */
    fun <T> ApiResult<out T>.handleResultWithMessage(
        onSuccess: ((data: T, message: String) -> Unit),
        onError: ((errorMsg: String,
                   apiCallback: ApiResult<out T>,
                   message1: String?,
                   message2: String?) -> Unit))
    {
        when (val apiCallback = this) {
            is Success -> {
                onSuccess.invoke(apiCallback.data, apiCallback.message)
            }

            is ApiException -> {
                noInternetEvent.value = true
                onError.invoke(
                    "Please check your internet connection",
                    apiCallback,
                    null,
                    null)
            }

            is ApiFailure -> {
                // Here errorMsg is errorCode converted with toString(), not a throwable message.
                onError.invoke(
                    apiCallback.errorCode.toString(),
                    apiCallback,
                    apiCallback.code,
                    null)
            }

            is ApiError -> {
                // The only branch that passes body, as the second extra string.
                onError.invoke(
                    apiCallback.throwable.message ?: "Error with Exception",
                    apiCallback,
                    apiCallback.code,
                    apiCallback.body)
            }

            is ApiTokenExpired -> {
                onError.invoke(
                    apiCallback.throwable.message ?: "Error with Exception",
                    apiCallback,
                    null,
                    null)
            }
        }
    }

    /**
     * Uses the same case mapping as handleResultSimpleCallback and adds a log line for each case.
     * Success also receives the message, and ApiFailure reports errorCode as its text.
     */
    fun <T> ApiResult<out T>.handleResultWithCallback(
        onSuccess: ((data: T, message : String) -> Unit),
        onError: ((errorMsg: String, apiCallback: ApiResult<out T>) -> Unit)) {

        when(val apiCallback = this) {
            is Success -> {
                Logger.log("cek data success ")
                onSuccess.invoke(apiCallback.data, apiCallback.message)
            }

            is ApiException -> {
                Logger.log("cek data error no internet ")
                noInternetEvent.value = true
                onError.invoke("Please check your internet connection", apiCallback)
            }

            is ApiFailure -> {
                Logger.log("cek data error ")
                onError.invoke(apiCallback.errorCode.toString(), apiCallback)
            }

            is ApiError -> {
                Logger.log("cek data error exception")
                onError.invoke(apiCallback.throwable.message ?: "Error with Exception", apiCallback)
            }

            is ApiTokenExpired -> {
                Logger.log("cek data error token")
                onError.invoke(apiCallback.throwable.message ?: "Error with Exception", apiCallback)
            }
        }
    }

    /**
     * The log-free twin of handleResultWithCallback.
     */
    fun <T> ApiResult<out T>.handleResultSimpleCallback(
            onSuccess: ((data: T, message : String) -> Unit),
            onError: ((errorMsg: String, apiCallback: ApiResult<out T>) -> Unit)) {

        when(val apiCallback = this) {
            is Success -> {
                onSuccess.invoke(apiCallback.data, apiCallback.message)
            }

            is ApiException -> {
                noInternetEvent.value = true
                onError.invoke("Please check your internet connection", apiCallback)
            }

            is ApiFailure -> {
                onError.invoke(apiCallback.errorCode.toString(), apiCallback)
            }

            is ApiError -> {
                onError.invoke(apiCallback.throwable.message ?: "Error with Exception", apiCallback)
            }

            is ApiTokenExpired -> {
                onError.invoke(apiCallback.throwable.message ?: "Error with Exception", apiCallback)
            }
        }
    }

    /**
     * Success also passes Success.messageData; the failure cases match handleResultSimpleCallback.
     */
    fun <T> ApiResult<out T>.handleResultWithMessageData(
            onSuccess: ((data: T, message : String, messageData: MessageData) -> Unit),
            onError: ((errorMsg: String, apiCallback: ApiResult<out T>) -> Unit))
    {
        when (val apiCallback = this) {
            is Success -> {
                onSuccess.invoke(apiCallback.data, apiCallback.message, apiCallback.messageData)
            }

            is ApiException -> {
                noInternetEvent.value = true
                onError.invoke("Please check your internet connection", apiCallback)
            }

            is ApiFailure -> {
                onError.invoke(apiCallback.errorCode.toString(), apiCallback)
            }

            is ApiError -> {
                onError.invoke(apiCallback.throwable.message ?: "Error with Exception", apiCallback)
            }

            is ApiTokenExpired -> {
                onError.invoke(apiCallback.throwable.message ?: "Error with Exception", apiCallback)
            }
        }
    }

    /**
     * For callers that need only the success data. Failures go to the channels instead of a
     * callback: ApiException raises noInternetEvent only, ApiFailure and ApiError set an Error on
     * errorEvent plus failureEvent, and ApiTokenExpired sets Unauthorized without failureEvent.
     */
    fun <T> ApiResult<out T>.handleResultAndLoading(
            result: ((data: T) -> Unit))
    {
        when(val apiCallback = this) {
            is Success -> {
                result(apiCallback.data)
            }

            is ApiException -> {
                // No errorEvent is set here, so error observers do not see connection problems.
                noInternetEvent.value = true
            }

            is ApiFailure -> {
                // errorEvent is set synchronously while failureEvent is posted to the main looper.
                // errorEvent observers therefore run first, and several posts made before the
                // looper runs may reach observers as one delivery.
                errorEvent.value = ResultEvent.Error(apiCallback.throwable.message)
                failureEvent.postValue(true)
            }

            is ApiError -> {
                errorEvent.value = ResultEvent.Error(apiCallback.throwable.message)
                failureEvent.postValue(true)
            }

            is ApiTokenExpired -> {
                errorEvent.value = ResultEvent.Unauthorized(apiCallback.throwable.message)
            }
        }
        // Runs after the branch, so the spinner stays up while result runs. Any showLoading() made
        // inside result is turned off here, and if result throws, this line is not reached.
        hideLoading()
    }

    /**
     * Writes to the same channels as handleResultAndLoading, but hides loading first and also
     * passes the success message.
     */
    fun <T> ApiResult<out T>.handleResultAndHideLoading(
            result: ((data: T, message : String) -> Unit))
    {
        // Hiding before the branch means a showLoading() started inside result stays visible.
        hideLoading()
        when(val apiCallback = this) {
            is Success -> {
                result(apiCallback.data, apiCallback.message)
            }

            is ApiException -> {
                noInternetEvent.value = true
            }

            is ApiFailure -> {
                errorEvent.value = ResultEvent.Error(apiCallback.throwable.message)
                failureEvent.postValue(true)
            }

            is ApiError -> {
                errorEvent.value = ResultEvent.Error(apiCallback.throwable.message)
                failureEvent.postValue(true)
            }

            is ApiTokenExpired -> {
                errorEvent.value = ResultEvent.Unauthorized(apiCallback.throwable.message)
            }
        }
    }

    /**
     * Writes to the channels only. Success is ignored and loading is left unchanged, so the caller
     * handles the data and the spinner.
     */
    fun <T> handleResultState(
            result: ApiResult<out T>
    ){
        when(result) {
            is Success -> {}

            is ApiException -> {
                noInternetEvent.value = true
            }

            is ApiFailure -> {
                errorEvent.value = ResultEvent.Error(result.throwable.message)
                failureEvent.postValue(true)
            }

            is ApiError -> {
                errorEvent.value = ResultEvent.Error(result.throwable.message)
                failureEvent.postValue(true)
            }

            is ApiTokenExpired -> {
                errorEvent.value = ResultEvent.Unauthorized(result.throwable.message)
            }
        }
    }


    /* The handlers above, called with the result as first argument: `handleResultAndLoading(result) { ... }`. */
    @JvmName("handleResultOf")
    fun <T> handleResult(result: ApiResult<out T>, onSuccess: ((data: T) -> Unit),
            onError: ((errorMsg: String, apiCallback: ApiResult<out T>) -> Unit)) = result.handleResult(onSuccess, onError)

    /**
     * The JvmName is needed because an extension compiles to a method whose first parameter is the
     * receiver, which gives it the same JVM signature as this form. The two-argument call inside
     * resolves to the extension, not back to this function. The forms below are renamed for the
     * same reason.
     */
    @JvmName("handleResultWithMessageOf")
    fun <T> handleResultWithMessage(result: ApiResult<out T>, onSuccess: ((data: T, message: String) -> Unit),
            onError: ((errorMsg: String, apiCallback: ApiResult<out T>, message1: String?, message2: String?) -> Unit)) =
        result.handleResultWithMessage(onSuccess, onError)

    @JvmName("handleResultWithCallbackOf")
    fun <T> handleResultWithCallback(result: ApiResult<out T>, onSuccess: ((data: T, message: String) -> Unit),
            onError: ((errorMsg: String, apiCallback: ApiResult<out T>) -> Unit)) = result.handleResultWithCallback(onSuccess, onError)

    /** [handleResultWithCallback] under the name the batch upload calls it by. */
    fun <T> handleResultWithFallback(result: ApiResult<out T>, onSuccess: ((data: T, message: String) -> Unit),
            onError: ((errorMsg: String, apiCallback: ApiResult<out T>) -> Unit)) = result.handleResultWithCallback(onSuccess, onError)

    @JvmName("handleResultSimpleCallbackOf")
    fun <T> handleResultSimpleCallback(result: ApiResult<out T>, onSuccess: ((data: T, message: String) -> Unit),
            onError: ((errorMsg: String, apiCallback: ApiResult<out T>) -> Unit)) = result.handleResultSimpleCallback(onSuccess, onError)

    @JvmName("handleResultWithMessageDataOf")
    fun <T> handleResultWithMessageData(result: ApiResult<out T>,
            onSuccess: ((data: T, message: String, messageData: MessageData) -> Unit),
            onError: ((errorMsg: String, apiCallback: ApiResult<out T>) -> Unit)) = result.handleResultWithMessageData(onSuccess, onError)

    /**
     * Passes the one-argument success callback straight to the extension, which also hides
     * loading.
     */
    @JvmName("handleResultAndLoadingOf")
    fun <T> handleResultAndLoading(result: ApiResult<out T>, onSuccess: ((data: T) -> Unit)) =
        result.handleResultAndLoading(onSuccess)

    @JvmName("handleResultAndHideLoadingOf")
    fun <T> handleResultAndHideLoading(result: ApiResult<out T>, onSuccess: ((data: T, message: String) -> Unit)) =
        result.handleResultAndHideLoading(onSuccess)

    /** [handleResult] under the name the result handlers' callers use (`result.handleResultWithCallbacks(success, error)`). */
    fun <T> ApiResult<out T>.handleResultWithCallbacks(
            onSuccess: ((data: T) -> Unit),
            onError: ((errorMsg: String, apiCallback: ApiResult<out T>) -> Unit)) = handleResult(onSuccess, onError)

}
