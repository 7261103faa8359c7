// Stand-in for the MoEngage in-app module's utilities that the mirrors CampaignMapper and
// InAppConfigChangeHandler, InAppViewBuilder call: whether in-apps can be shown (no: the module is absent), the orientations a campaign supports (read from its JSON array of names, checked
// against an activity's orientation) and what an in-app view is built for (screen size, status bar height).
package com.moengage.inapp.internal

import android.content.Context
import org.json.JSONArray
import unnamed.ScreenOrientation
import unnamed.SdkInstance
import unnamed.ViewCreationMeta
import java.util.Locale

object InAppUtils {
    fun screenOrientationsFromJson(jsonArray: JSONArray): Set<ScreenOrientation> =
        (0 until jsonArray.length()).map { ScreenOrientation.valueOf(jsonArray.getString(it).uppercase(Locale.ROOT)) }.toSet()

    /** Whether in-apps can be shown for an instance: no, without the in-app module. */
    fun canShowInApp(context: Context, sdkInstance: SdkInstance): Boolean {
        sdkInstance.logger.log(2) { "InApp canShowInApp() : in-app module not available, in-apps cannot be shown" }
        return false
    }

    /** Logs the in-app state of an instance. */
    fun logCurrentInAppState(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log(5) { "InApp logCurrentInAppState() : in-app module not available" }
    }

    /** Whether an activity orientation (Configuration.ORIENTATION_PORTRAIT 1, _LANDSCAPE 2) is supported. */
    fun isOrientationSupported(orientation: Int, supportedOrientations: Set<ScreenOrientation>): Boolean =
        supportedOrientations.any { it.value == orientation }

    fun getViewCreationMeta(context: Context): ViewCreationMeta {
        val metrics = context.resources.displayMetrics
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return ViewCreationMeta(metrics.widthPixels, metrics.heightPixels, if (id > 0) context.resources.getDimensionPixelSize(id) else 0)
    }
}
