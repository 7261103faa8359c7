/*
 * Common contract of the recognisers: identity and capability set, availability, the speech
 * contexts they work with, registration of ISpeechRecognizerNotification listeners, and stopping
 * listening.
 */
package com.solrelio.srmanager;

import com.solrelio.srmanager.grammar.SpeechContext;

import java.util.Set;

/**
 * A speech recogniser that the RecognizerManager holds and the SRManager activates.
 */
public interface ISpeechRecognizer {
    void addContext(SpeechContext context);

    void clearContext();

    Set<ERecognizerCapability> getCapability();

    int getRecognizerID();

    String getRecognizerName();

    boolean isRecognizerAvailable();

    void registerSpeechRecognizerNotification(ISpeechRecognizerNotification listener);

    void removeContext(SpeechContext context);

    void unregisterSpeechRecognizerNotification(ISpeechRecognizerNotification listener);

    void stopListening();
}
