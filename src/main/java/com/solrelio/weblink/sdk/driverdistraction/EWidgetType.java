package com.solrelio.weblink.sdk.driverdistraction;

/**
 * Kind of widget whose restrictions DriverDistractionManager.getWidgetRestrictions asks the host for; the host
 * service gets the value.
 */
public enum EWidgetType {
    WT_EDIT(1),
    WT_VIDEO(2);

    private final int m_value;

    EWidgetType(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }
}
