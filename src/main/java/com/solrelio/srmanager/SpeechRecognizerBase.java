/*
 * Gives recognizers shared bookkeeping: identity, availability, a capability set, a list of speech
 * contexts and a list of listeners. Subclasses report results through the notify methods, which
 * check the probability where one is given, take a copy of the listener list under the object lock
 * and then call each listener outside that lock. Adding and removing contexts and listeners is
 * synchronized on the same object, so these changes never interleave with taking that copy.
 */
package com.solrelio.srmanager;

import com.solrelio.srmanager.grammar.SpeechContext;
import com.solrelio.srmanager.grammar.SpeechGrammarRule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Base implementation of the {@link ISpeechRecognizer} interface.
 *
 */

public abstract class SpeechRecognizerBase implements ISpeechRecognizer {

    /**
     * A null capability set becomes an empty EnumSet; a non-null set is stored as given. Every
     * recognizer starts available.
     */
    public SpeechRecognizerBase(int id, String name, Set<ERecognizerCapability> capabilities) {
        m_id = id;
        m_name = name;
        m_isAvailable = true;
        m_capability = capabilities == null ? EnumSet.noneOf(ERecognizerCapability.class) : capabilities;
        m_contexts = new ArrayList<>();
        m_listeners = new ArrayList<>();
    }

    @Override
    public synchronized void addContext(SpeechContext context) {
        // contains relies on equals, so adding an equal context twice keeps a single entry.
        if(!m_contexts.contains(context)) {
            m_contexts.add(context);
        }
    }

    @Override
    public synchronized void clearContext() {
        m_contexts.clear();
    }

    @Override
    public Set<ERecognizerCapability> getCapability() {
        return m_capability;
    }

    /**
     * Returns a copy made under the lock, so the notify loops iterate without holding it, and a
     * listener that unregisters during its callback does not disturb the loop.
     */
    public synchronized List<ISpeechRecognizerNotification> getListeners() {
        return new ArrayList<>(m_listeners);
    }

    @Override
    public int getRecognizerID() {
        return m_id;
    }

    @Override
    public String getRecognizerName() {
        return m_name;
    }

    @Override
    public boolean isRecognizerAvailable() {
        return m_isAvailable;
    }

    /**
     * Takes no probability and passes the text on unchecked.
     */
    public void notifyFreeSpeechRecognized(String text) {
        List<ISpeechRecognizerNotification> listeners = getListeners();

        for(ISpeechRecognizerNotification notification : listeners) {
            notification.onFreeSpeechRecognized(text);
        }
    }

    /**
     * Validates first, so an out-of-range probability throws before any listener is called.
     */
    public void notifyPhraseRecognized(int phraseID, double probability) {
        checkProbability(probability);

        List<ISpeechRecognizerNotification> listeners = getListeners();

        for(ISpeechRecognizerNotification notification : listeners) {
            notification.onPhraseRecognized(phraseID, probability);
        }
    }

    public void notifyRecognizerError(ERecognizerErrorCode errorCode, String userInfo) {
        List<ISpeechRecognizerNotification> listeners = getListeners();

        for(ISpeechRecognizerNotification notification : listeners) {
            notification.onRecognizerError(errorCode, userInfo);
        }
    }

    public void notifyRuleRecognized(SpeechGrammarRule rule, double probability) {
        checkProbability(probability);

        List<ISpeechRecognizerNotification> listeners = getListeners();

        for(ISpeechRecognizerNotification notification : listeners) {
            notification.onRuleRecognized(rule, probability);
        }
    }

    public void notifyWakeupWordRecognized(double probability) {
        checkProbability(probability);

        List<ISpeechRecognizerNotification> listeners = getListeners();

        for(ISpeechRecognizerNotification notification : listeners) {
            notification.onWakeupWordRecognized(probability);
        }
    }

    @Override
    public synchronized void registerSpeechRecognizerNotification(ISpeechRecognizerNotification listener) {
        // Duplicate registration is ignored, so each listener gets one callback per event.
        if(!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeContext(SpeechContext context) {
        m_contexts.remove(context);
    }

    @Override
    public synchronized void unregisterSpeechRecognizerNotification(ISpeechRecognizerNotification listener) {
        m_listeners.remove(listener);
    }
    /**
     * Accepts the half-open range (0, 1]: 0.0 and 1.5 throw, while 0.75 and 1.0 pass.
     */
    private void checkProbability(double probability) {
        if(probability <= 0 || probability > 1) {
            throw new IllegalArgumentException("Probability must be in the (0, 1] range, the passed" +
                    " is " + probability);
        }
    }
    public int m_id;
    public String m_name;
    /**
     * Set true in the constructor and returned by isRecognizerAvailable; no method here changes
     * it.
     */
    public boolean m_isAvailable;
    public Set<ERecognizerCapability> m_capability;
    public List<SpeechContext> m_contexts;
    public ArrayList<ISpeechRecognizerNotification> m_listeners;
}
