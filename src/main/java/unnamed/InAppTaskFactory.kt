/*
 * Wraps each in-app job as a TaggedRunnable. The tag names the job, the boolean flag is passed
 * through as given, and the body calls a private helper that builds a worker object and runs it.
 * Creating a task does not run it. Only the two public enqueue functions hand their task to
 * sdkInstance.taskHandler.execute; the other factories return the runnable for a caller to submit.
 * Each lambda captures its arguments, so the context or activity stays referenced until the task
 * runs.
 */
package unnamed

import android.app.Activity
import android.content.Context

internal fun createFetchInAppMetaTask(
    context: Context,
    sdkInstance: SdkInstance
): TaggedRunnable {
    // The show, test and upload tasks pass true as the second argument; the rerender, trigger and
    // campaign-state tasks pass false.
    return TaggedRunnable("FETCH_IN_APP_META_TASK", true) {
        runFetchInAppMeta(context, sdkInstance)
    }
}

private fun runFetchInAppMeta(
    context: Context,
    sdkInstance: SdkInstance
) {
    InAppMetaFetcher(context, sdkInstance).fetch()
}

internal fun createRerenderInAppTask(activity: Activity, sdkInstance: SdkInstance): TaggedRunnable {
    return TaggedRunnable("RE_RENDER_INAPP_ON_ORIENTATION_CHANGE", false) {
        runRerenderInApp(activity, sdkInstance)
    }
}

private fun runRerenderInApp(
    activity: Activity,
    sdkInstance: SdkInstance
) {
    // Goes through InAppConfigChangeHandler.getInstance() instead of constructing a worker, unlike
    // the other helpers.
    InAppConfigChangeHandler.getInstance()
        .showInAppOnConfigurationChange(activity, sdkInstance)
}

internal fun createShowInAppTask(
    context: Context,
    sdkInstance: SdkInstance
): TaggedRunnable {
    return TaggedRunnable("INAPP_SHOW_TASK", true) {
        runShowInApp(context, sdkInstance)
    }
}

private fun runShowInApp(
    context: Context,
    sdkInstance: SdkInstance
) {
    InAppViewBuilder(context, sdkInstance).showGeneralInApp()
}

internal fun createTestInAppTask(
    context: Context,
    sdkInstance: SdkInstance,
    campaignId: String,
): TaggedRunnable {
    return TaggedRunnable("INAPP_SHOW_TEST_INAPP_TASK", true) {
        runTestInApp(context, sdkInstance, campaignId)
    }
}

private fun runTestInApp(
    context: Context,
    sdkInstance: SdkInstance,
    campaignId: String,
) {
    TestInAppHandler(context, sdkInstance, campaignId).show()
}

internal fun createTriggerBasedTask(
    context: Context,
    sdkInstance: SdkInstance,
    event: Event,
    mainThreadCallback: MainThreadCallback?
): TaggedRunnable {
    return TaggedRunnable("INAPP_CHECK_AND_SHOW_TRIGGER_BASED_TASK", false) {
        runTriggerBasedTask(context, sdkInstance, event, mainThreadCallback)
    }
}

private fun runTriggerBasedTask(
    context: Context,
    sdkInstance: SdkInstance,
    event: Event,
    mainThreadCallback: MainThreadCallback?
) {
    // mainThreadCallback may be null and is forwarded unchanged to showTriggeredInApp.
    InAppViewBuilder(context, sdkInstance).showTriggeredInApp(event, mainThreadCallback)
}

internal fun createUpdateCampaignStateTask(
    context: Context,
    sdkInstance: SdkInstance,
    updateType: CampaignUpdateType,
    campaignId: String,
): TaggedRunnable {
    return TaggedRunnable("INAPP_UPDATE_CAMPAIGN_STATE_TASK", false) {
        runUpdateCampaignState(context, sdkInstance, updateType, campaignId)
    }
}

private fun runUpdateCampaignState(
    context: Context,
    sdkInstance: SdkInstance,
    updateType: CampaignUpdateType,
    campaignId: String,
) {
    // The fifth constructor argument is fixed at false on this path.
    CampaignStateUpdater(
        context,
        sdkInstance,
        updateType,
        campaignId,
        false
    ).update()
}

internal fun createUploadStatsTask(context: Context, sdkInstance: SdkInstance): TaggedRunnable {
    return TaggedRunnable("INAPP_UPLOAD_STATS_TASK", true) {
        // The arguments are given in reverse order to match runUploadStats's parameter list.
        runUploadStats(sdkInstance, context)
    }
}

private fun runUploadStats(
    sdkInstance: SdkInstance,
    context: Context
) {
    // Looks up the controller for this sdkInstance through InAppCacheRegistry and uploads its
    // stats using the given context.
    InAppCacheRegistry.controllerFor(sdkInstance)
        .uploadStats(context)
}

/**
 * Builds and submits the rerender task at once, for example after an orientation change, as the
 * task tag indicates.
 */
fun enqueueRerenderTask(activity: Activity, sdkInstance: SdkInstance) {
    sdkInstance.taskHandler.execute(createRerenderInAppTask(activity, sdkInstance))
}

fun enqueueTestInAppTask(context: Context, sdkInstance: SdkInstance, campaignId: String) {
    sdkInstance.taskHandler.execute(createTestInAppTask(context, sdkInstance, campaignId))
}
