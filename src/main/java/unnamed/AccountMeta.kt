/*
 * Holds one app identifier string and shows it in toString.
 */
package unnamed

class AccountMeta(
    val appId: String
) {
    override fun toString(): String {
        return "AccountMeta(appId='$appId')"
    }
}
