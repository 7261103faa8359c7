/*
 * Callbacks from a recogniser: wake-up word, matched grammar rule, phrase by ID, free speech as
 * text, or an error code with detail.
 */
package com.solrelio.srmanager;

import com.solrelio.srmanager.grammar.SpeechGrammarRule;

/**
 * What a recogniser reports to its listeners.
 */
public interface ISpeechRecognizerNotification {
    void onWakeupWordRecognized(double confidence);

    void onRuleRecognized(SpeechGrammarRule rule, double confidence);

    void onPhraseRecognized(int phraseID, double confidence);

    void onFreeSpeechRecognized(String text);

    void onRecognizerError(ERecognizerErrorCode errorCode, String errorInfo);
}
