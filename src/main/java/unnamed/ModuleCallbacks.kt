package unnamed

import android.content.Context

/**
 * Provides 'hooks' for a module to hook into the SDK's core events.
 */
interface ModuleCallbacks {

    /**
     * Register all the components required for the module.
     */
    fun registerComponents(context: Context, event: Event, sdkInstance: SdkInstance)

    /**
     * Perform the initialisation for the module.
     */
    fun initialiseModule(context: Context)

    /**
     * Perform any extra work that is required by module after the app is opened.
     */
    fun onAppOpen(context: Context, sdkInstance: SdkInstance)

    /**
     * Callback to ask modules to migrate their data to the new database.
     *
     * @param context: Android context
     * @param oldSdkInstance: Current SDK configuration instance.
     * @param newSdkInstance: New SDK configuration instance.
     * @param oldDatabaseManager: Database manager created with old instance.
     * @param newDatabaseManager: Destination database manager.
     */
    fun onDatabaseMigration(
        context: Context,
        oldSdkInstance: SdkInstance,
        newSdkInstance: SdkInstance?,
        oldDatabaseManager: SdkDatabaseManager,
        newDatabaseManager: SdkDatabaseManager
    )

    /**
     * Clean up the resources of the current user.
     */
    fun onLogout(context: Context, sdkInstance: SdkInstance)
}
