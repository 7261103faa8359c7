/*
 * Holds the settings SRManager reads: an Android Context that can never be null, the wake-up word
 * flag and word, a free-speech flag, the active timeout and a recognizer priority list. SRManager
 * keeps a reference to this object, so changing a setting after configure takes effect the next
 * time SRManager reads it.
 */
package com.solrelio.srmanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SRManagerConfig {

	public SRManagerConfig(Context context) {
		if(context == null)
			throw new IllegalArgumentException("Context cannot be null");
		
		m_context = context;
	}
	
	private Context m_context;
	public Context getContext()
	{
		return m_context;
	}
	
	public void setContext(Context context)
	{
		if(context == null)
			throw new IllegalArgumentException("Context cannot be null");
		
		m_context = context;
	}
	
	/**
	 * Read by SRManager.start to decide whether wake-up word listening begins.
	 */
	private boolean m_allowWakeupWordActivate = false;
	 
    public boolean getAllowWakeupWordActivate()
    {
    	return m_allowWakeupWordActivate;
    }
	
	public void setAllowWakeupWordActivate(boolean allowWakeupWordActivate)
	{
		m_allowWakeupWordActivate = allowWakeupWordActivate;
	}
	
	private boolean m_allowFreeSpeech = false;
    
    public void setAllowFreeSpeech(boolean allowFreeSpeech)
    {
    	m_allowFreeSpeech = allowFreeSpeech;
    }
    
    public boolean getAllowFreeSpeech()
    {
    	return m_allowFreeSpeech;
    }
    
    /**
     * Sent to status listeners in onSRActivated each time activation succeeds.
     */
    private int m_activeTimeout = 15; 
    public void setActiveTimeout(int activeTimeout)
    {
    	m_activeTimeout = activeTimeout;
    }
    
    public int getActiveTimeout()
    {
    	return m_activeTimeout;
    }
    
    /**
     * Passed to the wake-up recognizer's setWakeupWord when wake-up listening starts.
     */
    private String m_wakeupWord = "";
    public String getWakeupWord()
    {
    	return m_wakeupWord;
    }
    
    public void setWakeupWord(String wakeupWord)
    {
    	m_wakeupWord = wakeupWord;
    }

	/**
	 * The getter returns this list itself and the setter stores the list it is given, so changes
	 * through either reference are shared.
	 */
	private List<String> m_recognizerPriority = new ArrayList<String>();
	public List<String> getRecognizerPriority() {
		return m_recognizerPriority;
	}

	public void setRecognizerPriority(List<String> m_recognizerPriority) {
		this.m_recognizerPriority = m_recognizerPriority;
	}
}
