/*
 * Remembers the last in-app campaign shown, plus the activity and orientation it appeared in, so
 * the campaign can be shown again after a rotation. saveLastInAppShownData records the campaign
 * and activity class. updateActivityData records the activity name and orientation at the end of
 * each onConfigurationChanged call. onConfigurationChanged compares the current activity with that
 * record: when the same activity now has a different orientation, it notifies the view handler and
 * asks the display helper to redisplay. showInAppOnConfigurationChange rebuilds the saved
 * campaign's view, or drops the campaign when the orientation or activity no longer fits. All of
 * this shares one ConfigChangeMeta, reached through getInstance.
 */
package unnamed

import android.app.Activity
import com.moengage.inapp.internal.InAppUtils

internal class InAppConfigChangeHandler {
  private val tag = "InApp_6.7.0_ConfigurationChangeHandler"

  private val configMeta = ConfigChangeMeta()

  fun clearLastShownData() {
    configMeta.apply {
      lastShownCampaign = null
    }
  }

  fun clearConfigMeta() {
    configMeta.apply {
      this.activityName = null
      // -1 is none of Configuration's orientation values, so it marks that no orientation is
      // recorded.
      this.activityOrientation = -1
      this.lastShownCampaign = null
      this.activityClass = null
    }
  }

  fun onConfigurationChanged(configChange: Boolean) {
    Logger.print { "$tag onConfigurationChanged() : $configChange, " }
    val currentActivity = InAppModuleManager.getCurrentActivity() ?: return
    val currentActivityClass = configMeta.activityClass
    // activityClass is set only in saveLastInAppShownData, so redisplay is tried only after a
    // campaign was saved. The activity record is still updated for every current activity.
    if (currentActivityClass != null) {
      val sdkInstance = SdkInstanceManager.get(currentActivityClass) ?: return

      if (isOrientationChanged(currentActivity)) {
        val lastShownCampaign = configMeta.lastShownCampaign

        // The view handler hears about the orientation only when configChange is true, while
        // redisplay below happens either way.
        if (configChange && lastShownCampaign != null) {
          InAppCacheRegistry.handlerFor(sdkInstance).viewHandler.onOrientationChanged(lastShownCampaign)
        }

        InAppDisplayHelper.redisplayInApp(currentActivity, sdkInstance)
      }
    }
    // This runs after the comparison so that isOrientationChanged sees the previous orientation.
    // Updating first would make the orientations always match.
    updateActivityData(currentActivity)
  }

  internal fun isOrientationChanged(currentActivity: Activity): Boolean {
    // For example, with the recorded name equal to the current activity's name, recorded
    // orientation 1 and current orientation 2, this gives true. A different activity name gives
    // false whatever the orientation.
    return currentActivity::class.java.name == configMeta.activityName &&
        configMeta.activityOrientation != currentActivity.resources.configuration.orientation
  }

  fun saveLastInAppShownData(
    campaign: InAppCampaign,
    sdkInstance: SdkInstance
  ) {
    try {
      // Embedded templates are never recorded, so they are not shown again on rotation.
      if (campaign.templateType == "EMBEDDED") {
        sdkInstance.logger.log {
          "$tag saveLastInAppShownData() : ${campaign.campaignId} is an embedded " +
              "template, not a supported template type."
        }
        return
      }
      sdkInstance.logger.log {
        "$tag saveLastInAppShownData() : Saving last in-app shown data: ${campaign.campaignId} ${campaign.inAppType.name}"
      }
      configMeta.lastShownCampaign = campaign
      configMeta.activityClass = sdkInstance.appConfig.getCurrentActivityClass()
    } catch (ex: Exception) {
      // On any failure the saved campaign is dropped, so a half-written record is not reused.
      sdkInstance.logger.log(1, ex) { "$tag saveLastInAppShownData() : resetting" }
      clearLastShownData()
    }
  }

  fun showInAppOnConfigurationChange(
    activity: Activity,
    sdkInstance: SdkInstance
  ) {
    sdkInstance.logger.log {
      "$tag showInAppOnConfigurationChange() : Will try to show in-app, ${configMeta.lastShownCampaign}"
    }
    try {
      val inAppCampaign = configMeta.lastShownCampaign ?: return
      InAppCacheRegistry.handlerFor(sdkInstance).viewHandler.prepareForReshow(inAppCampaign.campaignId)
      // This checks the orientation recorded by updateActivityData against the campaign's
      // supported orientations.
      if (!InAppUtils.isOrientationSupported(configMeta.activityOrientation, inAppCampaign.supportedOrientations)) {
        sdkInstance.logger.log {
          "$tag showInAppOnConfigurationChange() : ${inAppCampaign.campaignId} is not supported in current orientation."
        }
        InAppModuleManager.setInAppVisible(false)
        clearLastShownData()
        return
      }
      val view = InAppCacheRegistry.handlerFor(sdkInstance).viewHandler.createInAppView(
        inAppCampaign,
        InAppUtils.getViewCreationMeta(activity.applicationContext)
      )

      // The view is attached only if it was built and the passed activity is still the current
      // one. Otherwise the visible flag is cleared and the saved campaign forgotten.
      if (view == null || activity::class.java.name != InAppModuleManager.getCurrentActivityName()) {
        InAppModuleManager.setInAppVisible(false)
        clearLastShownData()
      } else {
        InAppCacheRegistry.handlerFor(sdkInstance).viewHandler
            .addInAppView(activity, view, inAppCampaign, true)
      }
    } catch (ex: Exception) {
      sdkInstance.logger.log(1, ex) { "$tag showInAppOnConfigurationChange() : " }
    }
  }

  internal fun updateActivityData(activity: Activity) {
    try {
      val currentActivityClassName = activity::class.java.name
      if (currentActivityClassName != configMeta.activityName) {
        configMeta.activityName = currentActivityClassName
      }
      configMeta.activityOrientation = activity.resources.configuration.orientation
      Logger.print {
        "$tag updateActivityData() : configChangeMeta: configChangeMeta:[${configMeta.activityName}, ${configMeta.activityOrientation}]"
      }
    } catch (ex: Exception) {
      Logger.print(1, ex) { "$tag updateActivityData() : exception encountered, resetting data" }
      clearLastShownData()
    }
  }

  companion object {
    private var instance: InAppConfigChangeHandler? = null

    fun getInstance(): InAppConfigChangeHandler {
      // The instance is created under a class-level lock. The second null check inside the lock
      // stops a thread that waited on the lock from creating a second instance.
      return instance ?: synchronized(InAppConfigChangeHandler::class.java) {
        return instance ?: InAppConfigChangeHandler().also { instance = it }
      }
    }
  }
}
