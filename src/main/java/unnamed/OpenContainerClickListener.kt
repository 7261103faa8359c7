/*
 * Click handler that starts the container screen from the activity held in the given Anko context
 * and adds one fixed string extra; the base class decides when onThrottledClick runs.
 */
package unnamed

import android.view.View
import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveActivity
import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveContainerActivity
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.intentFor

/** Opens [TestDriveContainerActivity] when the button is tapped. */
internal class OpenContainerClickListener(
    private val ui: AnkoContext<TestDriveActivity>
)  : SafeClickListener() {
    override fun onThrottledClick(v: View?) {
        ui.owner.run {
            // The owner is the activity itself, so it can start the next screen directly.
            startActivity(
                ui.owner.intentFor<TestDriveContainerActivity>()
                    .putExtra("sbadd", "ok")
            )
        }
    }
}
