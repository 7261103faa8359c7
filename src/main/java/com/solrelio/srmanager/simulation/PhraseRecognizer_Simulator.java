/*
 * Keeps registered phrases in memory, in a SparseArray keyed by phrase ID, and reports the phrase
 * capability as available from construction on. It never listens to audio: startPhraseListening
 * and both stop methods only flip a flag, and recognition is raised only when a caller passes a
 * phrase to activatePhrase.
 */
package com.solrelio.srmanager.simulation;

import android.util.SparseArray;

import com.solrelio.srmanager.ERecognizerCapability;
import com.solrelio.srmanager.IPhraseRecognizer;
import com.solrelio.srmanager.SpeechPhrase;
import com.solrelio.srmanager.SpeechRecognizerBase;

import java.util.LinkedList;
import java.util.List;

public class PhraseRecognizer_Simulator extends SpeechRecognizerBase implements IPhraseRecognizer {
    private static final String TAG = "PhraseRecognizer_Simulator";
    private static final String NAME = "PhraseRecognizer_Simulator";
    
    /**
     * Stays -1 until setPhraseChangeCount is called; adding or removing phrases does not change
     * it.
     */
    private int                 m_phraseChangeCount = -1;
    private boolean             m_isListening = false;
    private SparseArray<SpeechPhrase> m_allPhrases = new SparseArray<SpeechPhrase>();
    
    public PhraseRecognizer_Simulator(int id) {
        super(id, NAME, null);
        m_capability.add(ERecognizerCapability.RC_Phrases);
        m_isAvailable = true;
    }
    
    /**
     * Reports the phrase at full confidence 1.0. It does not check that the phrase was registered
     * or that listening is on, and a null phrase throws NullPointerException.
     */
    public void activatePhrase(SpeechPhrase phraseToActivate) {
        notifyPhraseRecognized(phraseToActivate.getID(), 1.0);
    }

    @Override
    public boolean addPhrase(SpeechPhrase phrase) {
        if (phrase != null) {
            // A phrase with an ID already present replaces the earlier one.
            m_allPhrases.put(phrase.getID(), phrase);
            return true;
        }
        return false;
    }

    @Override
    public boolean addPhrases(List<SpeechPhrase> allPhrases) {
        if (allPhrases != null) {
            for (SpeechPhrase phrase : allPhrases) {
                // Within one list a later phrase with the same ID overwrites an earlier one.
                m_allPhrases.put(phrase.getID(), phrase);
            }
            return true;
        }
        return false;
    }

    @Override
    public void clearAllPhrases() {
        m_allPhrases.clear();
    }

    @Override
    public int getPhraseChangeCount() {
        return m_phraseChangeCount;
    }

    public List<SpeechPhrase> getPhrases() {
        List<SpeechPhrase> allPhrases = new LinkedList<SpeechPhrase>();
        // SparseArray keeps keys sorted, so the list comes out in ascending phrase ID order.
        for (int i=0;i<m_allPhrases.size();i++) {
            allPhrases.add(m_allPhrases.valueAt(i));
        }
        return allPhrases;
    }

    @Override
    public boolean isPhraseListening() {
        return m_isListening;
    }

    @Override
    public boolean isPhraseRecongizerAvailable() {
        return m_isAvailable;
    }

    @Override
    public boolean removePhrase(int phraseID) {
        SpeechPhrase phrase = m_allPhrases.get(phraseID);
        m_allPhrases.remove(phraseID);
        return (phrase != null);
    }

    @Override
    public boolean removePhrases(List<Integer> allPhrases) {
        int removed = 0;
        // Removing an absent ID is harmless, so the count only tracks hits. For [3, 3] with phrase
        // 3 registered, the second lookup misses, removed is 1 against size 2, and the result is
        // false.
        for (Integer phraseID : allPhrases) {
            SpeechPhrase phrase = m_allPhrases.get(phraseID);
            if (phrase != null) {
                removed++;
            }
            m_allPhrases.remove(phraseID);
        }
        return (removed == allPhrases.size());
    }

    @Override
    public void setPhraseChangeCount(int changeCount) {
        m_phraseChangeCount = changeCount;
    }

    @Override
    public void startPhraseListening() {
        m_isListening = true;
    }

    @Override
    public void stopListening() {
        m_isListening = false;
    }

    /**
     * Clears the same flag as stopListening.
     */
    @Override
    public void stopPhraseListening() {
        m_isListening = false;
    }

}
