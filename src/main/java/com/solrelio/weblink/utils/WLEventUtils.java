package com.solrelio.weblink.utils;

import android.view.MotionEvent;

/**
 * Helpers for input events that arrive from the head unit.
 */
public final class WLEventUtils {
    private WLEventUtils() {
    }

    /**
     * A copy of the event with every pointer moved to (x * scaleX + offsetX, y * scaleY + offsetY). The caller
     * recycles it.
     */
    public static MotionEvent createMotionEvent(MotionEvent event, int offsetX, int offsetY, float scaleX, float scaleY) {
        int count = event.getPointerCount();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            event.getPointerProperties(i, properties[i]);
            coords[i] = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, coords[i]);
            coords[i].x = coords[i].x * scaleX + offsetX;
            coords[i].y = coords[i].y * scaleY + offsetY;
        }
        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), count, properties, coords,
                event.getMetaState(), event.getButtonState(), event.getXPrecision(), event.getYPrecision(),
                event.getDeviceId(), event.getEdgeFlags(), event.getSource(), event.getFlags());
    }
}
