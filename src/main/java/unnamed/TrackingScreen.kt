package unnamed

/** Screen names a fragment reports to its host for tracking. */
object TrackingScreen {
    const val PROFILE_NOT_LOGGED_IN = "profile_not_logged_in"

    /** The edit-profile screen's toolbar title. */
    val toolbarTitle = R.string.edit_profile
}
