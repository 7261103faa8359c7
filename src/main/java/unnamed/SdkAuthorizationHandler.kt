/*
 * Obtains, caches and refreshes a device authorization token, and does nothing when the remote
 * authorization config is disabled. getToken returns the in-memory token, filling it from the
 * stored token or from a fresh authorizeDevice call. authorizeDeviceIfRequired re-authorizes only
 * when the caller's token is still the current one. A failed authorization schedules a retry 60
 * seconds later, up to five times, and onAppBackground resets the flags and the counter and stops
 * the scheduler. Token reads and writes go through synchronized(this).
 */
package unnamed

import android.content.Context
import androidx.annotation.WorkerThread
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class SdkAuthorizationHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : AppBackgroundListener {
    private val tag = "Core_AuthorizationHandler"

    /**
     * Created on the first retry and recreated after onAppBackground shuts it down. One thread is
     * enough because it only delays tasks and then hands them to taskHandler.
     */
    private var scheduler: ScheduledExecutorService? = null

    /**
     * Stays null until getToken, a successful authorization or a validation sets it.
     * authorizeDeviceIfRequired compares against it to tell an old token from a refreshed one.
     */
    private var token: String? = null

    /**
     * Counts retries scheduled since the last reset. It is capped at 5 and reset to 0 on
     * backgrounding, or on a success during an active session.
     */
    private val retryCount = ThreadSafeValue(0)

    private val isDeviceAuthorized = ThreadSafeValue(false)

    /**
     * Set to true after each authorizeDevice call returns, and back to false only on
     * backgrounding. shouldAuthorize reads it.
     */
    private val isAuthorizationInProgress = ThreadSafeValue(false)

    override fun onAppBackground(context: Context) {
        try {
            isAuthorizationInProgress.postValue(false)
            isDeviceAuthorized.postValue(false)
            retryCount.postValue(0)
            if (scheduler != null && scheduler?.isShutdown == false) {
                // shutdownNow drops any pending 60-second retry, so no authorization starts while
                // the app is in the background.
                scheduler?.shutdownNow()
            }
        } catch (t: Throwable) {
            // Failures are logged and swallowed, so backgrounding never throws to the listener
            // registry.
            sdkInstance.logger.log(1, t) { "$tag onAppBackground() : " }
        }
    }

    @WorkerThread
    internal fun authorizeDevice(): String? {
        try {
            sdkInstance.logger.log(4) { "$tag authorizeDevice() : Will try to authorize device " }
            // The repository reports through callbacks: success stores the token, and failure may
            // schedule a retry. Its return value is what this method returns.
            val receivedToken = DataManagerProvider.getRepository(context, sdkInstance).deviceAuthorization(
                onSuccess = {
                    sdkInstance.logger.log(4) { "$tag authorizeDevice(): Success " }
                    saveToken(it)
                },
                onFailure = {
                    sdkInstance.logger.log(4) { "$tag authorizeDevice(): Failed " }
                    trySchedulingDeviceAuthorization()
                }
            )
            // Set after the repository call returns, whatever the outcome. A thrown exception
            // skips it.
            isAuthorizationInProgress.setValueOnWorker(true)
            return receivedToken
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag authorizeDevice() : " }
        }
        // Reached only after an exception was caught. Callers then get null, as they do when
        // authorization is disabled.
        return null
    }

    @WorkerThread
    internal fun authorizeDeviceIfRequired(tokenToAuthorize: String?): String? {
        if (!sdkInstance.remoteConfig.networkConfig.authorizationConfig.isEnabled) {
            sdkInstance.logger.log(2) {
                "$tag authorizeDeviceIfRequired(): Authorization is not enabled"
            }
            return null
        }

        sdkInstance.logger.log(4) {
            "$tag authorizeDeviceIfRequired(): Will try to authorize device "
        }
        // Under the handler's lock, a second caller holding the same old token finds the token
        // already replaced if the first call stored a new one. It then gets that token without
        // another request.
        synchronized(this) {
            // Example: if the caller passes A and token is A, authorizeDevice runs. If token is
            // already B, B is returned unchanged. Two nulls also count as equal and trigger
            // authorization.
            return if (tokenToAuthorize == token) {
                isDeviceAuthorized.setValueOnWorker(false)
                authorizeDevice()
            } else {
                sdkInstance.logger.log(4) {
                    "$tag authorizeDeviceIfRequired(): device authorization not required "
                }
                token
            }
        }
    }

    @WorkerThread
    fun getToken(): String? {
        if (!sdkInstance.remoteConfig.networkConfig.authorizationConfig.isEnabled) {
            sdkInstance.logger.log(2) {
                "$tag getToken(): Authorization is not enabled"
            }
            return null
        }
        synchronized(this) {
            // Once token is non-null it is returned without touching storage. A stored token is
            // preferred over a new authorization.
            if (token == null) {
                token = DataManagerProvider.getRepository(
                    context,
                    sdkInstance
                ).getAuthorizationToken() ?: authorizeDevice()
            }
            return token
        }
    }

    internal fun initialiseListeners() {
        if (!sdkInstance.remoteConfig.networkConfig.authorizationConfig.isEnabled) {
            sdkInstance.logger.log(2) {
                "$tag initialiseListeners(): Authorization is not enabled"
            }
            return
        }

        // Registered only when authorization is enabled, so onAppBackground runs only in that
        // case.
        ListenerRegistry.registry.register(this)
    }

    private fun saveToken(newToken: String) {
        this.token = newToken
        // Outside an active session the token is still cached, but the authorized flag and the
        // retry count stay as they were.
        if (SessionManager.isSessionActive()) {
            isDeviceAuthorized.setValueOnWorker(true)
            retryCount.setValueOnWorker(0)
        }
    }

    @WorkerThread
    internal fun shouldAuthorize() = synchronized(this) {
        // False only when a session is active, an attempt has been recorded and the device is not
        // authorized. Every other combination returns true.
        !SessionManager.isSessionActive() || isAuthorizationInProgress.value.not() || isDeviceAuthorized.value
    }

    private fun trySchedulingDeviceAuthorization() {
        try {
            if (!SessionManager.isSessionActive()) return

            // Example: with retryCount at 4, one more retry is scheduled and the count becomes 5.
            // After that, failures schedule nothing until a reset.
            if (retryCount.value >= 5) return

            sdkInstance.logger.log(4) { "$tag trySchedulingDeviceAuthorization(): Scheduling Token Fetch " }
            // Replaces an executor that onAppBackground shut down, since a shut-down executor
            // rejects new tasks.
            if (scheduler == null || scheduler?.isShutdown == true) {
                scheduler = Executors.newScheduledThreadPool(1)
            }

            scheduler?.schedule({
                // The scheduler thread only waits. The authorization itself runs as a tagged task
                // on the SDK's task handler.
                sdkInstance.taskHandler.execute(TaggedRunnable("DEVICE_NETWORK_AUTHORIZATION", true) {
                    authorizeWithStoredToken()
                })
            }, 60, TimeUnit.SECONDS)
            // Counted when the retry is scheduled, not when it runs.
            retryCount.setValueOnWorker(retryCount.value + 1)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag trySchedulingDeviceAuthorization(): " }
        }
    }

    private fun authorizeWithStoredToken() {
        // Passing the current token makes authorizeDeviceIfRequired re-authorize unless the token
        // changed in the meantime.
        authorizeDeviceIfRequired(token)
    }

    fun validateDevice() {
        try {
            if (!sdkInstance.remoteConfig.networkConfig.authorizationConfig.isEnabled) {
                sdkInstance.logger.log(2) {
                    "$tag validateDevice(): Authorization is not enabled"
                }
                return
            }

            // Validation is handed to the task handler, so the caller does not block on the lock
            // or on repository work.
            sdkInstance.taskHandler.execute(
                TaggedRunnable(
                    tag = "VALIDATE_AUTHORIZATION_TOKEN",
                    enabled = true,
                    runnable = ::validateDeviceInternal
                )
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "$tag validateDevice(): "
            }
        }
    }

    private fun validateDeviceInternal() {
        sdkInstance.logger.log(4) {
            "$tag validateDevice(): Will try to validate device "
        }

        synchronized(this) {
            // Cleared first, so shouldAuthorize reports a pending need while validation runs.
            isDeviceAuthorized.setValueOnWorker(false)

            val storageProvider = DataManagerProvider.getRepository(context, sdkInstance)

            // The in-memory token takes priority, and the stored token is the fallback.
            val tempToken = token ?: storageProvider.getAuthorizationToken()

            // && stops before validateToken when the token is null or blank, so the !! only runs
            // on a non-blank value.
            val isValid = tempToken.isNullOrBlank().not() && storageProvider
                .validateToken(tempToken!!)

            if (isValid) {
                sdkInstance.logger.log(4) { "$tag validateDevice(): Device Validated " }
                saveToken(tempToken!!)
            } else {
                sdkInstance.logger.log(4) { "$tag validateDevice(): Device Validation Failed " }
                // A missing or invalid token falls back to a fresh authorization, and that can
                // schedule retries if it fails.
                authorizeDevice()
            }
        }
    }

}
