package com.solrelio.weblink.sdk;

import android.app.Presentation;
import android.content.Context;
import android.view.Window;

/**
 * Content the app shows on a WebLink display (presentation mode): an android Presentation on the WLDisplay.
 */
public class WLPresentation {
    private final WLDisplay m_display;
    private final Presentation m_presentation;

    public WLPresentation(Context outerContext, WLDisplay display) {
        m_display = display;
        m_presentation = new Presentation(outerContext, display.getDisplay());
    }

    public WLDisplay getDisplay() {
        return m_display;
    }

    public Window getWindow() {
        return m_presentation.getWindow();
    }
}
