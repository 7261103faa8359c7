package com.solrelio.srmanager;

import com.solrelio.srmanager.grammar.SpeechIntent;

/**
 * What the SRManager reports to the app when speech was recognised.
 */
public interface ISpeechRecognizedNotification {
    void onWakeupWordRecognized(double confidence);

    void onIntentRecognized(SpeechIntent intent, double confidence);
}
