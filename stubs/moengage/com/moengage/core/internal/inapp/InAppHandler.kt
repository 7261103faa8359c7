// Stand-in for the MoEngage SDK's interface to its in-app module (the handler the mirror InAppManager loads and hands
// lifecycle, migration and push events to). The in-app module is
// not part of the app (see com.moengage.inapp.internal.InAppHandlerImpl), so no implementation of it is ever loaded.
package com.moengage.core.internal.inapp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import unnamed.Event
import unnamed.InAppPayload
import unnamed.InAppV2Meta
import unnamed.SdkDatabaseManager
import unnamed.SdkInstance

interface InAppHandler {
    fun getInAppPayload(inAppV2Meta: InAppV2Meta): InAppPayload?
    fun initialiseModule(context: Context)
    fun onAppOpen(context: Context, sdkInstance: SdkInstance)
    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: SdkDatabaseManager,
        encryptedDbAdapter: SdkDatabaseManager
    )
    fun onLogout(context: Context, sdkInstance: SdkInstance)
    fun onActivityPaused(activity: Activity)
    fun onActivityStopped(activity: Activity)
    fun onActivityStarted(activity: Activity)
    fun onActivityResumed(activity: Activity)
    fun onPushPayload(context: Context, sdkInstance: SdkInstance, pushPayload: Bundle)
    fun onPushAction(context: Context, sdkInstance: SdkInstance, action: Event)
}
