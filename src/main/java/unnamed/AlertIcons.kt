package unnamed

/** Icons of the app's alerts: ALERT heads the log-in prompts (the warning icon the home screen's prompt shows). */
object AlertIcons {
    val ALERT = R.drawable.ic_warning
}
