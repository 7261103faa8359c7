package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.moengage.core.internal.storage.encrypted.EncryptedStorageHandler

/**
 * Manager class for managing the EncryptedStorageHandler.
 */
internal object EncryptedStorageManager {

    /**
     * Instance of the EncryptedStorageHandler.
     */
    private var handler: EncryptedStorageHandler? = null

    /**
     * The handler is loaded once, when the object is first used. If loading fails, it stays null
     * for the life of the process.
     */
    init {
        loadHandler()
    }

    /**
     * Get Encrypted SharedPreferences.
     *
     * @param context Context.
     * @param instanceMeta Instance metadata.
     * @return Encrypted SharedPreferences if the handler is not null; otherwise, null.
     */
    fun getEncryptedPreferences(context: Context, instanceMeta: InstanceInfo): SharedPreferences? =
        handler?.getEncryptedSharedPreference(context, instanceMeta)

    /**
     * Check if the handler is available.
     *
     * @return True if the handler is available; otherwise, false.
     */
    fun isHandlerAvailable(): Boolean = handler != null

    /**
     * Load the EncryptedStorageHandler instance.
     *
     * This method attempts to load handler instance by reflection.
     */
    private fun loadHandler() {
        // Catching Throwable means a missing class, a failed cast or a failed construction leaves
        // handler null instead of crashing. Callers must expect null preferences.
        try {
            val className = "com.moengage.core.storage.encrypted.internal.EncryptedStorageHandlerImpl"
            // Looking the class up by name means the module is not needed at build time.
            handler = Class.forName(className).newInstance() as EncryptedStorageHandler
        } catch (e: Throwable) {
            AppLogger.log(3) { "Core_EncryptedStorageManager loadHandler() : Encrypted Storage module not found." }
        }
    }
}
