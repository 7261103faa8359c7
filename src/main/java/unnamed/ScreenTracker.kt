/*
 * Keeps a set of the screen names recorded so far, plus a list of trackers; a repeated name is
 * stored once.
 */
package unnamed

class ScreenTracker {
    private val sentScreens: MutableSet<String> = HashSet()
    private val trackers: MutableList<Tracker> = ArrayList()

    fun recordScreen(screenName: String) {
        sentScreens.add(screenName)
    }

    /**
     * This returns the backing list itself, not a copy.
     */
    fun getTrackers(): List<Tracker> {
        return trackers
    }

    fun getSentScreens(): MutableSet<String> {
        return sentScreens
    }

    fun addSentScreens(sentScreenNames: Set<String>) {
        sentScreens.addAll(sentScreenNames)
    }
}
