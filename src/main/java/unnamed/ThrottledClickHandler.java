package unnamed;

import android.view.View;

/**
 * The callback of {@link SafeClickListener} (also named ClickThrottleListener, ClickWrapper, SingleClickListener) for a
 * click that passed the throttle. Screens override it under one of its names: onThrottledClick, onSafeClick,
 * onPostClick or onSingleClick; each name hands on to the next. Declared in Java so that the overrides may take the
 * view as {@code View} or as {@code View?}, as both forms are written.
 */
public abstract class ThrottledClickHandler {
    public void onThrottledClick(View v) {
        onSafeClick(v);
    }

    public void onSafeClick(View v) {
        onPostClick(v);
    }

    public void onPostClick(View v) {
        onSingleClick(v);
    }

    public void onSingleClick(View v) {
    }
}
