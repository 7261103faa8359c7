package unnamed

import android.content.Context
import android.os.Bundle
import com.moengage.core.internal.push.PushManager
import org.json.JSONException

/**
 * Gives access to core SDK handlers for a given [SdkInstance].
 */
object CoreInternalHelper {
  /**
   * Returns the [SdkAuthorizationHandler] for the given instance.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance for which the handler is requested.
   * @return the [SdkAuthorizationHandler] tied to the provided [sdkInstance].
   */
  public fun getSdkController(
    context: Context,
    sdkInstance: SdkInstance,
  ): SdkAuthorizationHandler =
      DataManagerProvider.authorizationHandler(context, sdkInstance)

  /**
   * Provides the [DataHandler] for the given SDK instance.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance whose data handler is required.
   * @return the [DataHandler] associated with the supplied [sdkInstance].
   */
  public fun getDataHandler(context: Context, sdkInstance: SdkInstance): DataHandler =
      StorageProvider.dataHandler(context, sdkInstance)

  /**
   * Reads the stored device attribute with the given name.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance in which the attribute lives.
   * @param name the attribute name.
   * @return the stored [DeviceAttribute].
   */
  public fun getCampaign(
    context: Context,
    sdkInstance: SdkInstance,
    name: String,
  ): DeviceAttribute =
      DataManagerProvider.storage(context, sdkInstance).deviceAttribute(name)

  /**
   * Retrieves the app-level configuration for the provided SDK instance.
   *
   * @param sdkInstance the SDK instance whose config is required.
   * @return the [BooleanHolder] from the instance's config.
   */
  public fun getAppConfig(sdkInstance: SdkInstance): BooleanHolder =
      DataManagerProvider.config(sdkInstance).appConfig()

  /**
   * Returns the push token storage for the given SDK instance.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance whose push token storage is required.
   * @return the [PushTokens] for the provided [sdkInstance].
   */
  public fun getStorageHelper(context: Context, sdkInstance: SdkInstance): PushTokens =
      DataManagerProvider.storage(context, sdkInstance).pushTokens()

  /**
   * Reads the SDK status for a given SDK instance from storage.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance whose status is required.
   * @return the [SdkStatus] tied to the specified [sdkInstance].
   * @throws JSONException if the stored status cannot be read.
   */
  @Throws(JSONException::class)
  public fun getAccountMeta(context: Context, sdkInstance: SdkInstance): SdkStatus =
      DataManagerProvider.storage(context, sdkInstance).sdkStatus()

  /**
   * Indicates whether storage and network calls are enabled for the provided
   * instance; logs a message when they are not.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance to evaluate.
   * @return `true` when storage and API calls are enabled; `false` otherwise.
   */
  public fun isStorageAndAPICallEnabled(
    context: Context,
    sdkInstance: SdkInstance,
  ): Boolean {
    // Storage and API calls depend on the SDK being enabled, not on current network availability.
    if (SdkUtils.isSdkEnabled(sdkInstance)) {
      return true
    }
    // The message is logged on every call that returns false.
    sdkInstance.logger.log {
      "Core_CoreInternalHelper isStorageAndAPICallEnabled(): Storage and network calls are disabled."
    }
    return false
  }

  /**
   * Sets up the push service.
   *
   * @param context the current Android context.
   */
  public fun initPushService(context: Context) {
    // This call is not tied to any SDK instance.
    PushManager.setUpPushService(context)
  }

  /**
   * Sets the [PushListener] on the provided instance and passes it on to all
   * other registered instances.
   *
   * @param context the current Android context.
   * @param sdkInstance the reference SDK instance used to discover other
   * instances.
   * @param pushListener the [PushListener] to register.
   */
  public fun setPushListener(
    context: Context,
    sdkInstance: SdkInstance,
    pushListener: PushListener?,
  ) {
    // The reference instance gets setPushListener, while the others only get updatePushListener. A
    // null listener is passed on in the same way.
    DataManagerProvider.pushHandler(context, sdkInstance).setPushListener(pushListener)
    // Only instances registered at call time are reached, and instances added later do not receive
    // this listener.
    for (instance in SdkManager.getInstances().values) {
      // The match is by instanceId, so the reference instance is never updated twice even when the
      // registry holds it.
      if (instance.instanceMeta.instanceId != sdkInstance.instanceMeta.instanceId) {
        DataManagerProvider.pushHandler(context, instance).updatePushListener(pushListener)
      }
    }
  }

  /**
   * Refreshes the push token for the current device.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance whose token should be refreshed.
   * @param tokenType the [TokenType] describing which token to refresh.
   */
  public fun refreshPushToken(
    context: Context,
    sdkInstance: SdkInstance,
    tokenType: TokenType,
  ) {
    // Goes through the token manager, which takes no context; the context is used only for the
    // refresh itself.
    DataManagerProvider.tokenManager(sdkInstance).pushHandler().refreshToken(context, tokenType)
  }

  /**
   * Passes a push payload to the [PushManager].
   *
   * @param context the current Android context.
   * @param payload the data map received from the push service.
   */
  public fun handlePushPayload(context: Context, payload: Map<String, String>) {
    PushManager.handlePushPayload(context, payload)
  }

  /**
   * Passes a push payload bundle to the [InAppManager].
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance that should receive the payload.
   * @param pushPayload the push payload bundle.
   */
  public fun handleNotification(
    context: Context,
    sdkInstance: SdkInstance,
    pushPayload: Bundle,
  ) {
    // The dispatcher takes the payload before the instance, which is the reverse of this method's
    // parameter order.
    InAppManager.dispatchPushPayload(context, pushPayload, sdkInstance)
  }

  /**
   * Enables or disables SDK data tracking for the specified instance.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance to configure.
   * @param state `true` to enable tracking; `false` to disable it.
   */
  public fun setDataTrackingEnabled(
    context: Context,
    sdkInstance: SdkInstance,
    state: Boolean,
  ) {
    // The change applies only to the given instance, not to the others in the registry.
    DataManagerProvider.storage(context, sdkInstance).setDataTrackingEnabled(state)
  }

  /**
   * Persists an [InboxEntity] and returns the identifier assigned by the
   * storage layer.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance that should store the inbox entity.
   * @param inboxEntity the entity to insert.
   * @return the identifier associated with the inserted record.
   */
  internal fun insertInboxEntity(
    context: Context,
    sdkInstance: SdkInstance,
    inboxEntity: InboxEntity,
  ): Long =
      DataManagerProvider.storage(context, sdkInstance).insertInboxEntity(inboxEntity)

  /**
   * Stores a key-value pair in the SDK storage.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance where the value should be saved.
   * @param key the storage key.
   * @param token the string value to persist.
   */
  public fun saveKeyValue(
    context: Context,
    sdkInstance: SdkInstance,
    key: String,
    token: String,
  ) {
    // The token argument is stored as the value under key.
    DataManagerProvider.storage(context, sdkInstance).saveKeyValue(key, token)
  }

  /**
   * Starts a data sync for the provided instance.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance whose data should be synced.
   */
  public fun syncDataInBackground(context: Context, sdkInstance: SdkInstance) {
    // The sync is started through the token manager rather than through storage.
    DataManagerProvider.tokenManager(sdkInstance).syncData(context)
  }

  /**
   * Runs the [InAppInitializer] for the provided SDK instance.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance to initialize for.
   */
  public fun initializeInApp(context: Context, sdkInstance: SdkInstance) {
    InAppInitializer.initialize(context, sdkInstance)
  }

  /**
   * Sets a device attribute on the SDK instance.
   *
   * @param context the current Android context.
   * @param attributeName the name of the device attribute to set.
   * @param attributeValue the value to associate with the attribute.
   * @param sdkInstance the SDK instance receiving the attribute.
   */
  public fun setDeviceAttribute(
    context: Context,
    attributeName: String,
    attributeValue: Any,
    sdkInstance: SdkInstance,
  ) {
    // The attribute is always sent with the DEVICE payload category, whatever its name or value.
    DataManagerProvider.tokenManager(sdkInstance).attributes().setAttribute(
        context,
        Attribute(attributeName, attributeValue, PayloadCategory.DEVICE),
    )
  }

  /**
   * Resets the data of the specified SDK instance.
   *
   * @param context the current Android context.
   * @param sdkInstance the SDK instance whose data should be reset.
   */
  public fun resetData(context: Context, sdkInstance: SdkInstance) {
    // The reset goes through the authorization handler, the same one getSdkController returns.
    DataManagerProvider.authorizationHandler(context, sdkInstance).resetData()
  }
}
