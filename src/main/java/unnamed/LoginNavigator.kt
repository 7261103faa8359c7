package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Where the login screen sends the user once it is done: home, the community page the login was
 * opened for, or home told that login was dismissed (so it does not open login again).
 */
class LoginNavigator {

    fun openHome(activity: Activity) {
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("motorapp://home"))
                .setPackage(activity.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        activity.finish()
    }

    /** Opens the community page at [path] (or "#tag") with the fresh login. */
    fun openDeeplink(activity: Activity, path: String) {
        activity.startActivity(
            Intent().setClassName(activity, COMMUNITY_ACTIVITY)
                .putExtra("path_url", path)
                .putExtra("login_url_community", true)
        )
        activity.finish()
    }

    /** Opens home with the event as its welcome-note type, e.g. "loginDismiss". */
    fun handleEvent(activity: Activity, event: String, isWelcomeNotePage: Boolean) {
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("motorapp://home"))
                .setPackage(activity.packageName)
                .putExtra("Welcome_note_type", event)
                .putExtra("isWelcomeNotePage", isWelcomeNotePage)
        )
    }

    private companion object {
        const val COMMUNITY_ACTIVITY = "id.co.sellara.mitsubishimotors.features.home.CommunityFeatureActivity"
    }
}
