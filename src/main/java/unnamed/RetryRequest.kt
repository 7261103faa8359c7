package unnamed

import android.app.Activity
import androidx.core.app.ActivityCompat

/** Permissions the user refused once, to ask for again after the screen has said why ([proceed]). */
class RetryRequest(
    private val activity: Activity,
    private val permissions: List<String>,
    private val requestCode: Int
) {
    fun proceed() {
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
    }

    fun retry() = proceed()
}
