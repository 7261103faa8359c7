/*
 * Keeps two Boolean flags; four other constructor arguments are discarded.
 */
package unnamed

class FlagPair(
    val first: Boolean,
    googleAppSetIdProvided: Boolean,
    installReferrerProvided: Boolean,
    deviceTokenProvided: Boolean,
    miReferrerProvided: Boolean,
    val second: Boolean
)
