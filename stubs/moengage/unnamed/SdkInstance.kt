// Stand-in for the MoEngage SDK's per-app instance (SdkInstance) that the SDK mirror copies in unnamed pass around:
// only what the copies read from it: the instance's identity (instanceMeta), its settings (initConfig), its logger and
// its task executor.
// The SDK itself is not rebuilt; nothing creates an instance at run time.
package unnamed

class SdkInstance(
    val instanceMeta: InstanceInfo,
    val initConfig: InitConfig,
    val taskHandler: AsyncExecutor = AsyncExecutor()
) {
    val logger = SdkLogger(instanceMeta.instanceId)
}

/** The instance's logger: MoEngage's levels (1 error ... 5 verbose), messages built lazily, written by AppLogger. */
class SdkLogger(private val instanceId: String) {
    fun log(level: Int = 5, throwable: Throwable? = null, message: () -> String) =
        AppLogger.print(level, throwable) { "$instanceId ${message()}" }

    fun print(level: Int = 5, throwable: Throwable? = null, message: () -> String) = log(level, throwable, message)
}
