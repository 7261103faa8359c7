/*
 * Requests the Firebase instance ID asynchronously. On success, the token is saved as the device
 * id and passed to TokenHandlerHolder. On failure, the error is logged.
 */
package unnamed

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

object PushTokenRefresher {

    /**
     * This holds a function reference, so logTag() yields the simple class name at each call.
     */
    private val logTag = (this::class.java)::getSimpleName

    fun refreshToken(applicationContext: Context) {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            onTokenTaskComplete(
                applicationContext, task
            )
        }
    }

    private fun onTokenTaskComplete(
        applicationContext: Context, task: Task<InstanceIdResult>
    ) {
        if (!task.isSuccessful) {
            Logger.error(task.exception, "${logTag()} getInstanceId failed")
            return
        }
        // A successful task with a null result does nothing.
        task.result?.let { result ->
            Logger.info("refresh token ${result.token}")
            CachePrefs.setDeviceId(result.token)
            TokenHandlerHolder.instance.handleToken(applicationContext, result.token)
        }
    }

}
