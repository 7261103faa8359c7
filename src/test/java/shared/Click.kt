package shared

import android.view.View
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** A tap past the screens' click-throttle window (their listeners ignore taps that come too soon after the last). */
fun click(view: View) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
    view.performClick()
}
