/*
 * Two constants; their declaration order sets ordinals 0 and 1.
 */
package unnamed

enum class PushOptInType {
    GENERAL,
    PUSH_OPT_IN
}
