/*
 * Two orientations, each carrying an integer value.
 */
package unnamed

/**
 * Screen orientation
 */
@Suppress("MagicNumber")
enum class ScreenOrientation(val value: Int) {

    PORTRAIT(1), LANDSCAPE(2);
}
