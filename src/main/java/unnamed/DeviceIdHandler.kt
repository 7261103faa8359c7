/*
 * Fetches the device id as a task on the SDK task handler and hands it, with account metadata, to
 * the listener given to start. The fetch returns quietly while no listener is set, and every
 * failure is logged instead of thrown.
 */
package unnamed

import android.content.Context

internal class DeviceIdHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {

    private val tag = "Core_MoEngageDeviceIdHandler"

    private lateinit var onDeviceIdAvailableListener: MainThreadListener

    internal fun start(listener: MainThreadListener) {
        onDeviceIdAvailableListener = listener
        requestDeviceId()
    }

    /**
     * Request the deviceid and receive it in the on DeviceIdAvailable listener.
     */
    internal fun requestDeviceId() {
        sdkInstance.logger.print { "$tag getDeviceId(): will get the device id." }
        try {
            val taskName = TaggedRunnable("TAG_GET_DEVICE_ID", true) { fetchDeviceId() }
            sdkInstance.taskHandler.submit(taskName)
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag getCurrentUserId(): " }
        }
    }

    private fun fetchDeviceId() {
        try {
            // Without this check, reaching the lateinit listener before start would throw, and the
            // error would only be logged.
            if (!::onDeviceIdAvailableListener.isInitialized) {
                return
            }
            val deviceId = DataManagerProvider.dataManager(context, sdkInstance).deviceId()

            // The listener is called through runInBackground, not directly on the task thread.
            SdkUtils.runInBackground {
                onDeviceIdAvailableListener.onEventReceived(
                    UserInformation(sdkInstance.accountMeta(), deviceId)
                )
            }
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag getCurrentUserId(): " }
        }
    }
}
