package com.solrelio.weblink.sdk;

/**
 * An activity that is rendered off-screen and projected while WebLink projection runs in off-screen mode; it names the
 * theme it takes there.
 */
public interface IWLOffscreenActivity {
    int getTheOffscreenThemeID();
}
