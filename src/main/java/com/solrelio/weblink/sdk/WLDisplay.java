package com.solrelio.weblink.sdk;

import android.view.Display;

/**
 * A display that WebLink projects (the virtual display of presentation mode).
 */
public class WLDisplay {
    private final Display m_display;

    public WLDisplay(Display display) {
        m_display = display;
    }

    public Display getDisplay() {
        return m_display;
    }

    public int getDisplayId() {
        return m_display.getDisplayId();
    }
}
