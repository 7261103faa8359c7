/*
 * Swaps the global RecognizerManager for a simulator whose primary recognizer is the in-memory
 * phrase recognizer and whose secondary is null. activateSimulation saves the current global
 * manager and installs the shared instance. deactivateSimulation restores it. Activation requires
 * SRManager to be inactive.
 */
package com.solrelio.srmanager.simulation;

import com.solrelio.srmanager.ISpeechRecognizer;
import com.solrelio.srmanager.RecognizerManager;
import com.solrelio.srmanager.SRManager;

public class RecognizerManager_Simulator extends RecognizerManager {
    private RecognizerManager m_savedManager;
    private static RecognizerManager_Simulator m_instance = null;
    /**
     * Created on first request and kept for the life of the class, so every caller drives the same
     * phrase list.
     */
    private static PhraseRecognizer_Simulator m_phraseRecognizer = null;
    
    public RecognizerManager_Simulator() {
    }
    
    public static RecognizerManager_Simulator getInstance() {
        if (m_instance == null) {
            m_instance = new RecognizerManager_Simulator();
        }
        return m_instance;
    }
    
    public void activateSimulation() {
        if (this.isSimulationActive()) {
            throw new IllegalStateException("RecognizerManager Simulator is already active!");
        }
        if (SRManager.getInstance().isActive()) {
            throw new IllegalStateException("Please deactive SRManager first!");
        }
        m_savedManager = RecognizerManager.getInstance();
        // Installs the shared instance from getInstance, not this object.
        RecognizerManager.setInstance(m_instance);
    }

    public void deactivateSimulation() {
        if (!this.isSimulationActive()) {
            throw new IllegalStateException("RecognizerManager Simulator is already deactived!");
        }
        RecognizerManager.setInstance(m_savedManager);
    }
    
    public PhraseRecognizer_Simulator getPhraseRecognizer() {
        if (m_phraseRecognizer == null) {
            m_phraseRecognizer = new PhraseRecognizer_Simulator(1);
        }
        return m_phraseRecognizer;
    }
    
    @Override
    public ISpeechRecognizer getPrimiaryRecognizer() {
        return getPhraseRecognizer();
    }
    
    @Override
    public ISpeechRecognizer getSecondaryRecognizer() {
        return null;
    }
    
    public boolean isSimulationActive() {
        // Active means the global manager is exactly the shared simulator instance.
        return (RecognizerManager.getInstance() == m_instance);
    }
}
