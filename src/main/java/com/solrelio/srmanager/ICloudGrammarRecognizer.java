package com.solrelio.srmanager;

/**
 * A recogniser that matches speech against cloud grammars (RC_CloudGrammar).
 */
public interface ICloudGrammarRecognizer extends ISpeechRecognizer {
    boolean isCloudGrammarRecognizerAvailable();
}
