/*
 * Collects activity class names to exclude: the names of any opt-out classes passed in, plus every
 * entry of excludedActivities. The set is built once at construction and exposed only as a
 * read-only Set.
 */
package unnamed

internal class ActivityExclusionConfig(
    private val optOutActivities: Set<Class<*>>?
) {
    val activityNames: Set<String>

    init {
        activityNames = mutableSetOf<String>().also { activityNameSet ->
            if (optOutActivities != null) {
                for (optOutActivity in optOutActivities) {
                    val optOutActivityName = optOutActivity.name
                    activityNameSet.add(optOutActivityName)
                }
            }

            // The names in excludedActivities are added even when optOutActivities is null, so the
            // set is never empty unless that collection is.
            activityNameSet.addAll(excludedActivities)
        }
    }

    override fun toString(): String {
        return "(optOutActivities=$optOutActivities, activityNames=$activityNames)"
    }

    companion object {
        fun defaultConfig(): ActivityExclusionConfig =
            ActivityExclusionConfig(ClassSetHolder.allowedClasses)
    }
}
