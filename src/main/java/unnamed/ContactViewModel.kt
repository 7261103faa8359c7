package unnamed

/** The service-booking view model under the name the booking list screens use. */
typealias ContactViewModel = BookingSummary
