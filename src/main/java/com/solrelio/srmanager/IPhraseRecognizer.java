package com.solrelio.srmanager;

import java.util.List;

/**
 * A recogniser of a fixed set of phrases (RC_Phrases); the SRManager feeds it the phrases of the local grammars.
 */
public interface IPhraseRecognizer extends ISpeechRecognizer {
    boolean addPhrase(SpeechPhrase phrase);

    boolean addPhrases(List<SpeechPhrase> phrases);

    void clearAllPhrases();

    int getPhraseChangeCount();

    boolean isPhraseListening();

    boolean isPhraseRecongizerAvailable();

    boolean removePhrase(int phraseID);

    boolean removePhrases(List<Integer> phraseIDs);

    void setPhraseChangeCount(int changeCount);

    void startPhraseListening();

    void stopPhraseListening();
}
