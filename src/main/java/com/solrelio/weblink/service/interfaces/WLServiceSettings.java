/*
 * Keeps process-wide service settings in a single enum constant, whose plain fields are written by
 * the setters and read by the getters. Each getter returns whatever was last set, or the field
 * default: no hide-keyboard command on Enter, debug off, an empty build flavor, a null filter
 * list, the built-in home scheme and a preroll of 0.
 */
package com.solrelio.weblink.service.interfaces;

import com.solrelio.mcs.accessory.android.AndroidAccessoryFilter;

import java.util.List;

public enum WLServiceSettings {
    instance;

    private boolean m_shouldSendHideKeyboardCommandUponEnterKey = false;
    private boolean m_isDebug = false;
    private String m_buildFlavor = "";
    /**
     * Null until setAoaFilterList is called. The stored list reference is returned as given, with
     * no copy.
     */
    private List<AndroidAccessoryFilter> m_aoaFilterList;
    /**
     * Default scheme string until setHomeScheme replaces it.
     */
    private String m_homeScheme = "wlhome://";
    /**
     * Defaults to 0 until setPreroll is called.
     */
    private int m_preroll;

    public List<AndroidAccessoryFilter> getAoaFilterList() {
        return m_aoaFilterList;
    }

    public String getBuildFlavor() {
        return m_buildFlavor;
    }

    public String getHomeScheme() {
        return m_homeScheme;
    }

    public int getPreroll() {
        return m_preroll;
    }

    public boolean getShouldSendHideKeyboardCommandUponEnterKey() {
        return m_shouldSendHideKeyboardCommandUponEnterKey;
    }

    public boolean isDebug() {
        return m_isDebug;
    }

    public void setAoaFilterList(List<AndroidAccessoryFilter> aoaFilterList) {
        m_aoaFilterList = aoaFilterList;
    }

    public void setBuildFlavor(String buildFlavor) {
        m_buildFlavor = buildFlavor;
    }

    public void setDebug(boolean debug) {
        m_isDebug = debug;
    }

    public void setHomeScheme(String homeScheme) {
        m_homeScheme = homeScheme;
    }

    public void setPreroll(int preroll) {
        m_preroll = preroll;
    }

    public void setShouldSendHideKeyboardCommandUponEnterKey(boolean shouldSendHideKeyboardCommandUponEnterKey) {
        m_shouldSendHideKeyboardCommandUponEnterKey = shouldSendHideKeyboardCommandUponEnterKey;
    }
}
