/*
 * Callbacks on SR activation with its timeout, deactivation, and recogniser activation or its
 * failure.
 */
package com.solrelio.srmanager;

import java.util.Set;

/**
 * State changes of the SRManager.
 */
public interface ISpeechStatusNotification {
    void onSRActivated(int activeTimeout);

    void onSRDeactivated();

    void onRecognizerActivated(Set<ERecognizerCapability> capabilities);

    void onRecognizerActivationFailed();
}
