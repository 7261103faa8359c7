package unnamed

/** The screen shown in place of the notifications inbox to a user who is not logged in. */
typealias NotLoggedInFragment = NotifNotLoggedInFragment
