/*
 * Lists recognizer capabilities, each with a distinct power-of-two value usable as a bit flag.
 */
package com.solrelio.srmanager;

public enum ERecognizerCapability {
	RC_WakeupWord(1), 
	RC_Phrases(2), 
	RC_FreeSpeech(4), 
	RC_CloudGrammar(8);
	
	private ERecognizerCapability(final int value) {
		this.m_value = value;
	}

	public int getValue() {
		return m_value;
	}

	private int m_value;
}
