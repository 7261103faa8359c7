/*
 * Holds the title, message and summary text of one notification.
 */
package unnamed

class NotificationText(
    val title: String,
    val message: String,
    val summary: String,
) {
    override fun toString(): String {
        return "NotificationText(title='$title', message='$message', summary='$summary')"
    }
}
