/*
 * Serializable holder for one context name, set by the constructor or setContextContext.
 */
package com.solrelio.srmanager.grammar;

public class SpeechContext implements java.io.Serializable
{
	private String m_contextName;
		
	public SpeechContext(String contextName) 
	{
		m_contextName = contextName;
	}
	
	public String getContextName() 
	{
		return m_contextName;
	}

	public void setContextContext(String contextName) 
	{
		m_contextName = contextName;
	}
}
