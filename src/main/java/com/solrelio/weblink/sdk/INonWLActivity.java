package com.solrelio.weblink.sdk;

/**
 * An activity of the app that is never projected: its window is left out of the views WebLink mirrors.
 */
public interface INonWLActivity {
}
