/*
 * Holds the push settings: a token retry interval and four sub-configs, all assigned by the only
 * constructor so that no lateinit is read unset. createDefault uses 20 for the interval and each
 * sub-config's default, with the push-kit config disabled.
 */
package unnamed

class PushConfig {

    var tokenRetryInterval: Long = 0

    lateinit var meta: MetaConfig

    lateinit var miPush: AppConfig

    lateinit var fcm: RegistrationConfig

    lateinit var pushKit: TokenRegistrationConfig

    constructor(
        tokenRetryInterval: Long,
        meta: MetaConfig,
        miPush: AppConfig,
        fcm: RegistrationConfig,
        pushKit: TokenRegistrationConfig
    ) {
        this.tokenRetryInterval = tokenRetryInterval
        this.meta = meta
        this.miPush = miPush
        this.fcm = fcm
        this.pushKit = pushKit
    }

    override fun toString(): String {
        return "(tokenRetryInterval=$tokenRetryInterval, meta=$meta, miPush=$miPush, fcm=$fcm, pushKit=$pushKit)"
    }

    companion object {
        fun createDefault() = PushConfig(
            20,
            MetaConfig.createDefault(),
            AppConfig.defaultConfig(),
            RegistrationConfig.createDefault(),
            TokenRegistrationConfig.disabled(),
        )
    }
}
