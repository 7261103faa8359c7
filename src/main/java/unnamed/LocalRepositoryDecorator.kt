package unnamed

/**
 * Delegates all calls of the [LocalStore] interface to [localRepository].
 *
 * @param localRepository The [LocalStore] instance that receives the calls.
 * @param sdkInstance The SDK instance; not used by this class.
 */
internal class LocalRepositoryDecorator(
    private val localRepository: LocalStore,
    sdkInstance: SdkInstance,
) : LocalStore by localRepository
