// Stand-in for the MoEngage SDK's interface to its in-app module (the handler the mirror InAppManager loads and hands
// lifecycle, migration and push events to; minified members a, c..g as InAppManager calls them). The in-app module is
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
    fun b(inAppV2Meta: InAppV2Meta): InAppPayload?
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
    fun a(activity: Activity)
    fun c(activity: Activity)
    fun d(activity: Activity)
    fun e(activity: Activity)
    fun f(context: Context, sdkInstance: SdkInstance, pushPayload: Bundle)
    fun g(context: Context, sdkInstance: SdkInstance, action: Event)
}
