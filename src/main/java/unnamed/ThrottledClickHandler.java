package unnamed;

import android.view.View;

/**
 * Declares the throttled click callback of {@link SafeClickListener} (and so of ClickThrottleListener). Declared in Java
 * so that the callers' overrides may take the view as {@code View} or as {@code View?}, as both forms are written.
 */
public abstract class ThrottledClickHandler {
    public abstract void onThrottledClick(View v);
}
