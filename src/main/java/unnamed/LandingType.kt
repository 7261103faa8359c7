/*
 * Three landing kinds, visible only within this module.
 */
package unnamed

internal enum class LandingType {

    SCREEN, DEEP_LINKING, RICH_LANDING
}
