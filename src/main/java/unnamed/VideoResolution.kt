/*
 * Names video resolution levels, with UNKNOWN and DEFAULT as extra values.
 */
package unnamed

enum class VideoResolution {
    UNKNOWN,
    SMALL,
    MEDIUM,
    LARGE,
    HD720,
    HD1080,
    HIGH_RES,
    DEFAULT
}
