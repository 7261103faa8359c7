/*
 * Keeps a process-wide registry of speech recognizers and assigns the wake-up-word, primary and
 * secondary roles among them. registerRecognizer adds a recognizer and subscribes this manager to
 * its notifications; prepareRecognizers then orders the list by configured priority and picks the
 * roles. The role getters return null until prepareRecognizers has run. Of the notifications, only
 * a recognized wake-up word does anything, activating the SRManager.
 */
package com.solrelio.srmanager;

import com.solrelio.srmanager.grammar.SpeechGrammarRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RecognizerManager implements ISpeechRecognizerNotification {
	private static RecognizerManager m_instance = new RecognizerManager();

	public static RecognizerManager getInstance() {
		return m_instance;
	}
	
	/**
	 * Names from the priority list are matched case-insensitively; matched recognizers come first
	 * in priority order and the rest keep their old relative order. Example: priority [b, a] with
	 * registered [A, B, C] gives [B, A, C]. Names matching nothing are skipped.
	 */
	private void reorderRecognizers(List<String> recognizerPriority) {
		List<ISpeechRecognizer> oldRecognizers = m_recognizers;
		m_recognizers = new ArrayList<ISpeechRecognizer>(oldRecognizers.size());
		
		for (String recognizerName : recognizerPriority) {
			for (ISpeechRecognizer recognizer : oldRecognizers) {
				if (recognizer.getRecognizerName().compareToIgnoreCase(recognizerName) == 0) {
					m_recognizers.add(recognizer);
					// The break that follows ends this inner loop at once, so removing from the
					// list being iterated does not disturb it.
					oldRecognizers.remove(recognizer);
					break;
				}
			}
		}
		
		m_recognizers.addAll(oldRecognizers);
	}

	public static void setInstance(RecognizerManager manager) {
		m_instance = manager;
	}

	public ISpeechRecognizer getPrimiaryRecognizer() {
		return m_primaryRecognizer;
	}

	public ISpeechRecognizer getSecondaryRecognizer() {
		return m_secondaryRecognizer;
	}
	
	public ISpeechRecognizer getWakeupWordRecognizer() {
		return m_wakeupWordRecognizer;
	}

	@Override
	public void onWakeupWordRecognized(double confidence) {
		SRManager srManager = SRManager.getInstance();
		// Activates only when the manager is neither stopped nor already active, so repeated wake
		// words have no further effect.
		if (!srManager.isStopped() && !srManager.isActive()) {
			srManager.activate();
		}
	}

	@Override
	public void onRuleRecognized(SpeechGrammarRule rule, double confidence) {
		
	}

	@Override
	public void onPhraseRecognized(int phraseId, double confidence) {

	}

	@Override
	public void onFreeSpeechRecognized(String pharse) {
		
	}

	@Override
	public void onRecognizerError(ERecognizerErrorCode errorCode, String error) {

	}
	
	public void prepareRecognizers(SRManagerConfig config) {
		// Roles are cleared first so none left from an earlier call survives.
		m_wakeupWordRecognizer = null;
		m_secondaryRecognizer = null;
		m_primaryRecognizer = null;
		
		reorderRecognizers(config.getRecognizerPriority());
		
		for (final ISpeechRecognizer recognizer : m_recognizers) {
			final Set<ERecognizerCapability> capabilities = recognizer.getCapability();
			// The first wake-up-capable recognizer in priority order takes the role; if it lacks
			// IWakeUpWordRecognizer the whole call throws, leaving roles partly assigned.
			if (capabilities.contains(ERecognizerCapability.RC_WakeupWord) && m_wakeupWordRecognizer == null) {
				if (recognizer instanceof IWakeUpWordRecognizer) {
					m_wakeupWordRecognizer = recognizer;
				}
				else {
					throw new IllegalStateException("ERecognizerCapability.RC_WakeupWord supported but IWakeUpWordRecognizer is not implemented!");
				}
			}
			
			// The first grammar- or phrase-capable recognizer becomes primary, the second
			// secondary; one recognizer can hold both wake-up and primary roles. Example:
			// [W(wakeup+phrases), P(phrases)] gives wake-up W, primary W, secondary P.
			if (capabilities.contains(ERecognizerCapability.RC_CloudGrammar) ||
					capabilities.contains(ERecognizerCapability.RC_Phrases)) {
				if (m_primaryRecognizer != null) {
					if (m_secondaryRecognizer == null) {
						m_secondaryRecognizer = recognizer;
					}
					// Stops the scan only once a wake-up-word recognizer has also been chosen.
					if (m_wakeupWordRecognizer != null) {
						break;
					}
				}
				else {
					m_primaryRecognizer = recognizer;
				}
			}
		}
	}
	
	public void registerRecognizer(ISpeechRecognizer recognizer) {
		synchronized (m_recognizers) {
			// Null, unavailable or already registered recognizers are ignored; contains compares
			// with equals.
			if (recognizer != null && recognizer.isRecognizerAvailable() && !m_recognizers.contains(recognizer)) {
				m_recognizers.add(recognizer);
				recognizer.registerSpeechRecognizerNotification(this);
			}
		}
	}
	
	public void unregisterRecognizer(ISpeechRecognizer recognizer) {
		synchronized (m_recognizers) {
			m_recognizers.remove(recognizer);
			// Role fields still pointing at this recognizer keep it until the next
			// prepareRecognizers.
			recognizer.unregisterSpeechRecognizerNotification(this);
		}
	}

	private ISpeechRecognizer m_wakeupWordRecognizer; 
	private ISpeechRecognizer m_primaryRecognizer;
	private ISpeechRecognizer m_secondaryRecognizer;
	private List<ISpeechRecognizer> m_recognizers = new ArrayList<ISpeechRecognizer>();
}
