/*
 * Describes a grammar held by a remote service, identified by a trimmed ID and carrying name/value
 * access properties.
 */
package com.solrelio.srmanager.grammar;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class SpeechGrammarCloud implements ISpeechGrammar
{	
	private String m_speechGrammarID;
	private List<Pair<String, String>> m_accessProperties;

	public SpeechGrammarCloud(String speechGrammarId, List<Pair<String, String>> accessProperties)
	{
		// The ID is trimmed before the emptiness check, so an all-whitespace ID is rejected.
		if (speechGrammarId == null)
			throw new IllegalArgumentException("SpeechGrammarCloud cannot be null");
		
		m_speechGrammarID = speechGrammarId.trim();
		
		if (m_speechGrammarID.isEmpty())
			throw new IllegalArgumentException("SpeechGrammarCloud cannot be empty");

		// A null list becomes an empty one so getAccessProperties never returns null; a given list
		// is kept by reference.
		if (accessProperties == null)
			accessProperties = new ArrayList<Pair<String,String>>();
		
		m_accessProperties = accessProperties;
	}
	
	public List<Pair<String, String>> getAccessProperties() 
	{
		return m_accessProperties;
	}

	@Override
	public EGrammarType getGrammarType()
	{
		return EGrammarType.GT_CloudGrammar;
	}

	public String getSpeechGrammarID()
	{
		return m_speechGrammarID;
	}
}
