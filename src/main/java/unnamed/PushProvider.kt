/*
 * Names the push delivery services the app can choose among.
 */
package unnamed

enum class PushProvider {
    FCM, PUSH_KIT, MI_PUSH;
}
