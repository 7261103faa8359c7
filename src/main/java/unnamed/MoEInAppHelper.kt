/*
 * Shows an InApp through the handler that InAppCacheRegistry keeps for one SDK instance. showInApp
 * uses the current instance and showInAppForApp uses the one for an app id, and both pass it on to
 * showInAppWithInstance. When no instance is found, only a log line is written.
 */
package unnamed

import android.content.Context

internal class MoEInAppHelper private constructor() {
    private val TAG = "InApp_6.7.0_MoEInAppHelper"

    companion object {
        private var instance: MoEInAppHelper? = null

        @JvmSynthetic
        internal fun getInstance(): MoEInAppHelper {
            // The second null check inside the lock stops two threads that both saw null from each
            // making a helper.
            return instance ?: synchronized(MoEInAppHelper::class.java) {
                instance ?: MoEInAppHelper().also { instance = it }
            }
        }
    }

    /**
     * Shows the InApp through the handler of the given SDK instance.
     */
    @JvmSynthetic
    internal fun showInAppWithInstance(
            sdkInstance: SdkInstance,
            context: Context
    ) {
        InAppCacheRegistry.handlerFor(sdkInstance).showInApp(context)
    }

    @JvmSynthetic
    internal fun showInApp(context: Context) {
        val sdkInstance = SdkManager.currentInstance()
        if (sdkInstance != null) {
            showInAppWithInstance(sdkInstance, context)
        } else {
            Logger.print {
                "$TAG showInApp() : Instance not initialised, cannot process further"
            }
        }
    }

    @JvmSynthetic
    internal fun showInAppForApp(context: Context, appId: String) {
        val sdkInstance = SdkManager.instanceFor(appId)
        if (sdkInstance != null) {
            showInAppWithInstance(sdkInstance, context)
        } else {
            Logger.print {
                "$TAG showInApp() : Instance not initialised, cannot process further"
            }
        }
    }
}
