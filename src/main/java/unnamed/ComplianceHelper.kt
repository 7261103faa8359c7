package unnamed

import android.content.Context

/**
 * Handles the compliance operations of the SDK such as clearing user data and disabling compliance.
 */
internal class ComplianceHelper(val sdkInstance: SdkInstance) {
    private val tag = "Core_ComplianceHelper"

    /**
     * @param complianceType : specifies the compliance type; the additional repository is cleared only when it is not GDPR.
     */
    fun clearData(context: Context, complianceType: RegulationType) {
        // Runs on the instance task handler, so this returns before any data is cleared.
        sdkInstance.taskHandler.execute { performClearData(context, complianceType) }
    }

    private fun performClearData(context: Context, complianceType: RegulationType) {
        // Any failure is logged and swallowed, and the steps after the failing one are skipped.
        try {
            sdkInstance.logger.log { "$tag clearData() : " }
            DataManagerProvider.getRepository(context, sdkInstance).clearData()
            // GDPR keeps the additional repository; every other regulation clears it too.
            if (complianceType != RegulationType.GDPR) {
                DataManagerProvider.getAdditionalRepository(context, sdkInstance).clearAll()
            }
            ModuleComplianceHandler.clearData(context, sdkInstance)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag clearData() : " }
        }
    }

    /**
     * Stores a disabled compliance state, only when storage and API calls are enabled for this instance.
     *
     * @param context : application context
     */
    fun disableCompliance(context: Context) {
        sdkInstance.taskHandler.execute { performDisableCompliance(context) }
    }

    private fun performDisableCompliance(context: Context) {
            if (!CoreInternalHelper.isStorageAndAPICallEnabled(context, sdkInstance))
                return
            DataManagerProvider.getRepository(context, sdkInstance).setComplianceState(false)
    }

    fun updateInstanceConfig(context: Context) {
        sdkInstance.logger.log { "$tag updateInstanceConfig() : " }
        // Module configs are updated before the id tracking setting changes.
        ModuleComplianceHandler.updateInstanceConfig(context, sdkInstance)
        with(sdkInstance) {
            // Id tracking is switched off, the other two settings are kept.
            val config = IdTrackingConfig(initConfig.idTrackingConfig.isAdIdTrackingEnabled, false, initConfig.idTrackingConfig.isAndroidIdTrackingEnabled)
            initConfig.idTrackingConfig = config
        }
        // Also queued on the task handler, so the stored state changes after this returns.
        disableCompliance(context)
    }


}
