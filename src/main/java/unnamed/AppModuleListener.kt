/*
 * Declares the hooks a module implements to react to app lifecycle events; each one gets a
 * Context, and logout and install are marked to run on a worker thread.
 */
package unnamed

import android.content.Context
import androidx.annotation.WorkerThread

interface AppModuleListener {
    fun initialiseModule(context: Context)
    fun onAppOpen(context: Context, sdkInstance: SdkInstance)
    @WorkerThread
    fun onLogout(context: Context, sdkInstance: SdkInstance)
    @WorkerThread
    fun onAppInstall(context: Context, sdkInstance: SdkInstance)
    /**
     * Receives the instance and database manager for the old version and for the new version side
     * by side.
     */
    fun onDatabaseMigration(
        context: Context,
        oldVersionSdkInstance: SdkInstance,
        newVersionSdkInstance: SdkInstance,
        oldVersionDatabaseManager: SdkDatabaseManager,
        newVersionDatabaseManager: SdkDatabaseManager
    )
}
