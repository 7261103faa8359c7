package com.solrelio.weblink.sdk;

import android.text.NoCopySpan;

// Marker span for text that is still being composed.
class ComposingText implements NoCopySpan {
    /**
     * Holds no state, and as a NoCopySpan it is left out when the text is copied.
     */
    public ComposingText() {
    }
}
