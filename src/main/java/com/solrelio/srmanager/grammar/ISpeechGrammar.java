package com.solrelio.srmanager.grammar;

/**
 * A grammar given to the SRManager: local (phrases) or cloud.
 */
public interface ISpeechGrammar {
    EGrammarType getGrammarType();
}
