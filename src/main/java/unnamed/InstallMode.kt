/*
 * Declares two constants, INSTALL and UPDATE, for callers to choose between.
 */
package unnamed

enum class InstallMode {
    INSTALL,
    UPDATE
}
