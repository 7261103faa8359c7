package com.solrelio.weblink.sdk;

import com.solrelio.srmanager.grammar.SpeechIntent;

/**
 * Told what the host's speech recognition recognised for the app (see WLSpeechRecognition).
 */
public interface IWLSpeechRecognitionListener {
    void OnFreeSpeechRecognized(String rawText);

    void onIntentRecognized(SpeechIntent intent, double confidence);
}
