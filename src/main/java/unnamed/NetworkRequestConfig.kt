/*
 * Holds the data-security and authorization settings for network requests; createDefault combines
 * each one's default, and only the security setting can be replaced later.
 */
package unnamed

class NetworkRequestConfig(
    var networkDataSecurityConfig: NetworkDataSecurityConfig,
    val networkAuthorizationConfig: NetworkAuthorizationConfig
) {

  override fun toString(): String {
    return "NetworkRequestConfig(networkDataSecurityConfig=${networkDataSecurityConfig}, networkAuthorizationConfig=${networkAuthorizationConfig})"
  }

  companion object {
    fun createDefault(): NetworkRequestConfig {
      return NetworkRequestConfig(NetworkDataSecurityConfig.createDefault(),
          NetworkAuthorizationConfig.Factory.createDefault())
    }

  }
}
