/*
 * Enum with exactly two constants, SHOWN and DISMISS.
 */
package unnamed

enum class PopupEvent {
    SHOWN, DISMISS;
}
