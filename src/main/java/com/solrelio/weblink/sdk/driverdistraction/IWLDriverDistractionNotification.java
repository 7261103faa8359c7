package com.solrelio.weblink.sdk.driverdistraction;

/**
 * Told by DriverDistractionManager when the host changes the driver restriction level.
 */
public interface IWLDriverDistractionNotification {
    void onRestrictionLevelChanged(EDriverRestrictionLevel newLevel);
}
