// Stand-in for the MoEngage in-app module's parse failure (a campaign payload that does not parse), which the SDK
// mirror copies declare in their @Throws lists.
package com.moengage.inapp.internal.exceptions

class ParseException(message: String) : Exception(message)
